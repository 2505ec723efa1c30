/*
 * Declares localizable error messages for the evaluators in this package, each with a default
 * English text.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
interface IMessagesList
{
    /**
     * LocalizableFactory creates this shared instance. Callers use Messages.method(args), and an
     * argument fills the {0} placeholder of its default string.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Type kind {0} is not supported")
    String unsupported_type_kind(DataTypeKind typeKind);

    @DefaultString("Data type column kind {0} is not supported")
    String unsupported_data_type_column_kind(DataTypeColumnKind dataTypeColumnKind);

    @DefaultString("Row source for scalar expression must have no more than one row")
    String row_source_for_scalar_must_have_no_more_than_one_row();
}
