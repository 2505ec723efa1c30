/*
 * Declares the localizable error texts for the SQL source holders of this package; the interface
 * is package-private, so only classes in this package can use it.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.TableSource;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

import java.util.UUID;

@Localizable
interface IMessagesList {
    /**
     * One shared instance built by LocalizableFactory; the holders call its methods to get a
     * message with the arguments filled in.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    /**
     * Each {n} placeholder in a default string is filled by the method argument at position n;
     * here {0} becomes the class of the rejected column info.
     */
    @DefaultString("{0} is not supported")
    String column_info_is_not_supported(Class<? extends DataTypeColumnInfo> columnInfoClass);

    @DefaultString("This multi source holder does not contain source for row source {0} and column info {1}")
    String source_holder_does_not_contain_source_for_column_info(RowSource rowSource, DataTypeColumnInfo info);

    @DefaultString("This multi source holder does not contain source with source separator (id: {0}, kind: {1})")
    String source_holder_does_not_contain_source_with_separator(UUID separator, DataTypeColumnKind kind);

    @DefaultString("Left and right joined sources do not contain source separator with id {0} and {1} kind")
    String left_and_right_sources_do_not_contain_source_separator(UUID separatorId, DataTypeColumnKind columnKind);

    @DefaultString("This source holder does not contain source separator with id {0} and {1} kind")
    String source_holder_does_not_contain_source_separator(UUID separatorId, DataTypeColumnKind columnKind);

    @DefaultString("Table source [{0}] is not supported as SQL sub source")
    String unsupported_table_source(TableSource tableSource);
}
