// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** `CREATE [UNIQUE] [CLUSTERED] INDEX name ON table (columns)`, as the database introspection reports it. */
public final class CreateIndexOperator implements Serializable {

    private final SqlIdentifier indexName;
    private final SqlIdentifier tableName;
    private final boolean unique;
    private final boolean clustered;
    private final List<SqlIdentifier> columnNames;

    CreateIndexOperator(SqlIdentifier indexName, SqlIdentifier tableName, boolean unique, boolean clustered,
            List<SqlIdentifier> columnNames) {
        this.indexName = Preconditions.checkNotNull(indexName, "indexName must not be null");
        this.tableName = Preconditions.checkNotNull(tableName, "tableName must not be null");
        this.unique = unique;
        this.clustered = clustered;
        this.columnNames = ImmutableList.copyOf(columnNames);
    }

    public SqlIdentifier getIndexName() {
        return indexName;
    }

    public SqlIdentifier getTableName() {
        return tableName;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isClustered() {
        return clustered;
    }

    public List<SqlIdentifier> getColumnNames() {
        return columnNames;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CreateIndexOperator)) return false;
        CreateIndexOperator that = (CreateIndexOperator) o;
        return unique == that.unique && clustered == that.clustered && indexName.equals(that.indexName)
                && tableName.equals(that.tableName) && columnNames.equals(that.columnNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(indexName, tableName, unique, clustered, columnNames);
    }

    @Override
    public String toString() {
        return "CREATE " + (unique ? "UNIQUE " : "") + (clustered ? "CLUSTERED " : "") + "INDEX " + indexName + " ON "
                + tableName + " (" + Joiner.on(", ").join(columnNames) + ")";
    }
}
