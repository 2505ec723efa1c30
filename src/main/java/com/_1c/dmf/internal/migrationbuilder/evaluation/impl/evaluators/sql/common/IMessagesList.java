/*
 * Declares the localizable error texts used by the evaluators in this package. Each method's
 * DefaultString template has placeholders {0} and {1}, which the call's arguments fill in order.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
interface IMessagesList {
    /**
     * The shared instance is built by LocalizableFactory from this annotated interface. Callers
     * use it as IMessagesList.Messages.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Type kind {0} is not supported")
    String unsupported_type_kind(DataTypeKind typeKind);

    @DefaultString("Data type column kind {0} is not supported")
    String unsupported_data_type_column_kind(DataTypeColumnKind columnKind);

    /**
     * The {1} placeholder is the column count the query actually has.
     */
    @DefaultString("Row source {0} in scalar expression map to sql query with {1} column. Select sql query must have exactly 1 column.")
    String select_must_have_one_column(RowSource rowSource, int columnCount);

}
