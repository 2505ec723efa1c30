/*
 * Declares validation of a database space and the per-table result it returns, which pairs a table
 * with its validity flag and messages.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public interface IDbSpaceValidator {

    /**
     * Провалидировать пространство баз данных
     * @param dbSpace Проверяемое пространство баз данных
     * @return Список ошибок каждой таблицы
     */
    List<TableValidationResult> validate(IDbSpace dbSpace);

    /**
     * The constructor does not check that isValid matches the messages, so each producer must keep
     * them consistent; DbSpaceValidator does this by deriving the flag from an empty list.
     */
    class TableValidationResult {

        private final boolean isValid;

        private final ImmutableList<String> validationMessages;

        private final IDbTable dbTable;

        /**
         * A null message list or null table fails with NullPointerException.
         */
        public TableValidationResult(boolean isValid, ImmutableList<String> validationMessages, IDbTable dbTable) {
            Preconditions.checkNotNull(validationMessages, "validationMessage must not be null");
            Preconditions.checkNotNull(dbTable, "dbTable must not be null");

            this.isValid = isValid;
            this.validationMessages = validationMessages;
            this.dbTable = dbTable;
        }

        public boolean isValid() {
            return isValid;
        }

        public ImmutableList<String> getValidationMessages() {
            return validationMessages;
        }

        public IDbTable getDbTable() {
            return dbTable;
        }

    }

}
