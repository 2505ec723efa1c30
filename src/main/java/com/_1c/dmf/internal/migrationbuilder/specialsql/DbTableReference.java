/*
 * Table source wrapping one table so it can appear inside SQL trees; the table is checked for null
 * and then fixed.
 */
package com._1c.dmf.internal.migrationbuilder.specialsql;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.sql.TableSource;
import com.google.common.base.Preconditions;

/**
 * {@link TableSource} для представления ссылки на таблицу.
 *
 */
public class DbTableReference extends TableSource {

    private final IDbTable dbTable;

    public DbTableReference(IDbTable dbTable) {
        Preconditions.checkNotNull(dbTable, "dbTable must not be null");
        this.dbTable = dbTable;
    }

    /**
     * Возвращает {@link IDbTable}.
     */
    public IDbTable getDbTable() {
        return dbTable;
    }


    /**
     * Only toString is overridden here; equals and hashCode come from the parent class.
     */
    @Override
    public String toString() {
        return "dbTableReference(" + dbTable + ")";
    }
}
