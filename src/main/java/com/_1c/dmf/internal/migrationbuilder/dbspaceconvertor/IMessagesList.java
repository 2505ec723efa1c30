/*
 * Declares the localizable message texts used by this package's validation and conversion code,
 * with English defaults given in @DefaultString. Callers invoke the shared Messages instance,
 * which LocalizableFactory produces from this interface; DbSpaceValidator, for example, calls
 * Messages.data_modification_is_not_supported(). The interface is package-private, so only code in
 * this package can reach it.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
interface IMessagesList {

    /**
     * Interface fields are implicitly static and final, so this single instance is created when
     * the interface is initialized and shared by every caller.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    /*
     *  Ошибки валидации
     */
    @DefaultString("Intra table transfer must not be filtered (table: {0})")
    String intra_table_transfer_must_not_be_filtered(SqlIdentifier tableName);

    @DefaultString("For intra table transfer update table reference and target table must have the same name " +
        "(table: {0})")
    String update_table_reference_and_target_table_must_have_the_same_name(SqlIdentifier tableName);

    @DefaultString("Intra table transfer with server processing is not supporter (table: {0})")
    String intra_table_transfer_with_server_processing_is_not_supported(SqlIdentifier tableName);

    @DefaultString("DbTrasfer for table {0} contains dependencies on the target table")
    String db_transfer_contains_dependencies_on_the_target_table(SqlIdentifier tableName);

    /**
     * From here on the messages take no arguments; DbSpaceValidator adds each one when a single
     * rule fails for a table.
     */
    @DefaultString("Data modification is not supported")
    String data_modification_is_not_supported();

    @DefaultString("Change column type is not supported")
    String change_column_type_is_not_supported();

    @DefaultString("Change column nullability is not supported")
    String change_column_nullability_is_not_supported();

    @DefaultString("Change primary key is not supported")
    String changed_primary_key_is_not_supported();
    
    @DefaultString("Change computable column is not supported")
    String changed_computable_column_is_not_supported();

    @DefaultString("Table contains more than one clustered index")
    String table_contains_more_than_one_clustered_index();

    @DefaultString("Changes indexes is not supported")
    String changes_indexes_is_not_supported();

    @DefaultString("Object present in invalid position")
    String object_present_in_invalid_position();

    /**
     * Перечень сообщений об ошибках пространства баз данных
     *
     * @param tableValidationErrors
     *              Сообщения об ошибках таблиц пространства баз данных.
     * @return Сообщение об ошибке
     */
    @DefaultString("DbSpace is invalid:\n{0}")
    String db_space_is_invalid(String tableValidationErrors);

    /**
     * Designed to sit under db_space_is_invalid: each line starts with a tab and follows the
     * header's newline, with the table in slot 0 and the reasons in slot 1.
     */
    @DefaultString("\tDbTable {0} is invalid: {1}")
    String db_table_is_invalid(IDbTable dbTable, String details);

}
