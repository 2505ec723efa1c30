// Stand-in for the unavailable 1C module com._1c.dmf.model.migration (migration model); written from this project's callers.
package com._1c.dmf.model.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;
import java.util.Objects;

import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.collect.ImmutableList;

/** An index on the columns of a table. */
public final class NewIndex {
    private final SqlIdentifier indexName;
    private final SqlIdentifier tableName;
    private final boolean unique;
    private final List<SqlIdentifier> columns;

    private NewIndex(SqlIdentifier indexName, SqlIdentifier tableName, boolean unique, List<SqlIdentifier> columns) {
        this.indexName = checkNotNull(indexName, "indexName must not be null");
        this.tableName = checkNotNull(tableName, "tableName must not be null");
        this.unique = unique;
        this.columns = ImmutableList.copyOf(columns);
    }

    public static NewIndex newIndex(SqlIdentifier indexName, SqlIdentifier tableName, boolean unique,
            List<SqlIdentifier> columns) {
        return new NewIndex(indexName, tableName, unique, columns);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewIndex)) {
            return false;
        }
        NewIndex other = (NewIndex) o;
        return indexName.equals(other.indexName) && tableName.equals(other.tableName) && unique == other.unique
                && columns.equals(other.columns);
    }

    @Override
    public int hashCode() {
        return Objects.hash(indexName, tableName, unique, columns);
    }

    @Override
    public String toString() {
        return (unique ? "unique index " : "index ") + indexName + " on " + tableName + columns;
    }
}
