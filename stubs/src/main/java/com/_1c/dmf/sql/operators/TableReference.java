// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;
import com.google.common.base.Preconditions;

/** Reference to a database table (a leaf; identity equality like every {@link TableSource}). */
public final class TableReference extends TableSource {

    private final SqlIdentifier tableName;

    TableReference(SqlIdentifier tableName) {
        this.tableName = Preconditions.checkNotNull(tableName, "tableName must not be null");
    }

    public SqlIdentifier getTableName() {
        return tableName;
    }

    @Override
    public String toString() {
        return tableName.toString();
    }
}
