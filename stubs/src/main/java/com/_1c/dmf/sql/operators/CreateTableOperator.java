// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** `CREATE TABLE name (columns)`, as the database introspection reports it. */
public final class CreateTableOperator implements Serializable {

    private final SqlIdentifier tableName;
    private final List<Column> columns;

    CreateTableOperator(SqlIdentifier tableName, List<Column> columns) {
        this.tableName = Preconditions.checkNotNull(tableName, "tableName must not be null");
        this.columns = ImmutableList.copyOf(columns);
    }

    public SqlIdentifier getTableName() {
        return tableName;
    }

    public List<Column> getColumns() {
        return columns;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CreateTableOperator)) return false;
        CreateTableOperator that = (CreateTableOperator) o;
        return tableName.equals(that.tableName) && columns.equals(that.columns);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName, columns);
    }

    @Override
    public String toString() {
        return "CREATE TABLE " + tableName + " (" + Joiner.on(", ").join(columns) + ")";
    }
}
