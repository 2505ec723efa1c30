/*
 * SQL expression naming one column of a referenced table. Both parts are required at construction
 * and never change, and equality and hashing are derived from them.
 */
package com._1c.dmf.internal.migrationbuilder.specialsql;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.sql.SqlExpression;
import com.google.common.base.Preconditions;

/**
 * {@link SqlExpression} для представления колонки.
 */
public class DbColumnExpression extends SqlExpression {

    private final DbTableReference tableReference;
    private final IDbColumn dbColumn;

    public DbColumnExpression(DbTableReference tableReference, IDbColumn dbColumn) {
        // A null argument fails here with a NullPointerException carrying the given message, so
        // the fields never hold null.
        Preconditions.checkNotNull(tableReference, "tableReference must not be null");
        Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
        this.tableReference = tableReference;
        this.dbColumn = dbColumn;
    }

    /**
     * Возвращает {@link DbTableReference}.
     */
    public DbTableReference getTableReference() {
        return tableReference;
    }

    /**
     * Возвращает {@link IDbColumn}.
     */
    public IDbColumn getDbColumn() {
        return dbColumn;
    }

    @Override
    public String toString() {
        return "dbColumn(" + tableReference + ", " + dbColumn + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test makes a null argument return false and lets subclass instances
        // compare equal.
        if (!(o instanceof DbColumnExpression)) return false;

        DbColumnExpression that = (DbColumnExpression) o;

        if (!tableReference.equals(that.tableReference)) return false;
        return dbColumn.equals(that.dbColumn);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal expressions hash alike; for hashes 2 and 7
        // the result is 31*2+7 = 69.
        int result = tableReference.hashCode();
        result = 31 * result + dbColumn.hashCode();
        return result;
    }

}
