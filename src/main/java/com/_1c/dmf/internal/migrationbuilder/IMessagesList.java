/*
 * Holds the localized message texts for the migration builder, reached through the single Messages
 * instance that LocalizableFactory creates from this package-private interface. Each method
 * returns its text with the arguments placed into the numbered placeholders by position. The
 * @DefaultString value is the text given for each method.
 */
package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

import java.util.UUID;

@Localizable
interface IMessagesList {

    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Separator with id {0} and kind {1} not found mapping for table {2}.")
    String separator_not_found(UUID separatorId, DataTypeColumnKind dataTypeColumnKind, IDbTable dbTable);

    /**
     * Both separator ids are passed, so the message shows the id the column already has ({3}) next
     * to the one being refused ({2}).
     */
    @DefaultString("Column {0} in table {1} cannot be mapped as separator with id {2} "
            + "because it is already mapped as separator with id {3}")
    String column_cannot_be_mapped_as_separator(IDbColumn dbColumn, IDbTable dbTable, UUID newSeparatorId,
            UUID oldSeparatorId);

    @DefaultString("Migration model building process was completed in {0} millis")
    String building_was_completed(long millis);

    /**
     * Thirteen arguments fill placeholders {0} to {12} in order. The tab depth marks intra table,
     * in database and server processing transfers as parts of data transfers, and renames and
     * changed clustered indexes as parts of commit. The commit line itself takes no argument.
     */
    @DefaultString("Migration model metrics:\n"
            + "\tpreconditions - {0}\n"
            + "\tnew tables - {1}\n"
            + "\tchanged tables - {2}\n"
            + "\tcompatibility views - {3}\n"
            + "\tdata transfers - {4}\n"
            + "\t\tintra table transfers - {5}\n"
            + "\t\tin database transfers - {6}\n"
            + "\t\ttransfers with server processing - {7}\n"
            + "\tnew indexes - {8}\n"
            + "\tcontrols - {9}\n"
            + "\tcommit\n"
            + "\t\trenames - {10}\n"
            + "\t\tchanged clustered indexes - {11}\n"
            + "\tdeleted objects - {12}")
    String migration_model_metrics(
            long preconditions,
            long newTables,
            long changedTables,
            long compatibilityViews,
            long dataTransfers,
            long intraTableTransfers,
            long inDatabaseTransfers,
            long serverSideTransfers,
            long newIndexes,
            long controls,
            long renames,
            long changedIndexes,
            long deletedObjects
    );
}
