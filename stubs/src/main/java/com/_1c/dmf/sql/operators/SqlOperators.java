// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.TableSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

/** Factories of SQL operators, table sources and column definitions. */
public final class SqlOperators {

    private SqlOperators() {
    }

    public static TableReference table(SqlIdentifier name) {
        return new TableReference(name);
    }

    public static Column column(SqlIdentifier name, ColumnDefinition definition) {
        return new Column(name, definition);
    }

    public static ColumnAssignment assign(SqlIdentifier name, SqlExpression expression) {
        return new ColumnAssignment(name, expression);
    }

    public static List<ColumnAssignment> columns(ColumnAssignment... columns) {
        return ImmutableList.copyOf(columns);
    }

    /** Marks the FROM item; returns its argument. */
    public static TableSource from(TableSource source) {
        return Preconditions.checkNotNull(source, "source must not be null");
    }

    /** Cross join of independent sources (the single source itself if there is one). */
    public static TableSource from(List<? extends TableSource> sources) {
        Preconditions.checkArgument(!sources.isEmpty(), "sources must not be empty");
        TableSource result = sources.get(0);
        for (TableSource source : sources.subList(1, sources.size())) {
            result = new JoinedTable(result, JoinedTable.JoinType.CROSS, source, null);
        }
        return result;
    }

    public static SelectTableSource from(SelectOperator select) {
        return new SelectTableSource(select);
    }

    /** Marks the WHERE condition; returns its argument. */
    @Nullable
    public static SqlExpression where(@Nullable SqlExpression condition) {
        return condition;
    }

    public static List<SqlExpression> groupBy(List<SqlExpression> expressions) {
        return ImmutableList.copyOf(expressions);
    }

    /** Marks the join condition; returns its argument. */
    public static SqlExpression on(SqlExpression condition) {
        return Preconditions.checkNotNull(condition, "condition must not be null");
    }

    public static JoinedTable join(TableSource left, JoinedTable.JoinType joinType, TableSource right,
            @Nullable SqlExpression on) {
        return new JoinedTable(left, joinType, right, on);
    }

    public static SelectOperator select(List<ColumnAssignment> selectList, TableSource from) {
        return select(selectList, from, null);
    }

    public static SelectOperator select(List<ColumnAssignment> selectList, TableSource from,
            @Nullable SqlExpression where) {
        return select(selectList, from, where, ImmutableList.of(), null);
    }

    public static SelectOperator select(List<ColumnAssignment> selectList, TableSource from,
            @Nullable SqlExpression where, List<SqlExpression> groupBy, @Nullable SqlExpression having) {
        return new SelectOperator(selectList, from, where, groupBy, having);
    }

    public static CreateViewOperator createView(String name, List<SqlIdentifier> columns, SelectOperator select) {
        return new CreateViewOperator(name, columns, select);
    }

    /** The value of the {@code nullable} argument of {@link #define(SqlType, boolean, boolean, SqlExpression, SqlExpression)}. */
    public static boolean nullable() {
        return true;
    }

    /** NOT NULL, not a primary key, no default. */
    public static ColumnDefinition define(SqlType type) {
        return define(type, false, false, null, null);
    }

    public static ColumnDefinition define(SqlType type, SqlExpression defaultValue) {
        return define(type, false, false, Preconditions.checkNotNull(defaultValue, "defaultValue must not be null"), null);
    }

    public static ColumnDefinition define(SqlType type, boolean nullable, boolean primaryKey,
            @Nullable SqlExpression defaultValue, @Nullable SqlExpression computed) {
        return new ColumnDefinition(type, nullable, primaryKey, defaultValue, computed);
    }

    public static CreateTableOperator createTable(SqlIdentifier name, List<Column> columns) {
        return new CreateTableOperator(name, columns);
    }

    public static CreateIndexOperator createIndex(SqlIdentifier index, SqlIdentifier table, boolean unique,
            boolean clustered, List<SqlIdentifier> columns) {
        return new CreateIndexOperator(index, table, unique, clustered, columns);
    }
}
