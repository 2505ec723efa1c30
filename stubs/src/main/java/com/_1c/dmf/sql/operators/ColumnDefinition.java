// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nullable;

/** Immutable column definition; the {@code with*} methods return changed copies. */
public final class ColumnDefinition implements Serializable {

    private final SqlType sqlType;
    private final boolean nullable;
    private final boolean primaryKey;
    @Nullable
    private final SqlExpression defaultExpression;
    @Nullable
    private final SqlExpression computedExpression;

    ColumnDefinition(SqlType sqlType, boolean nullable, boolean primaryKey, @Nullable SqlExpression defaultExpression,
            @Nullable SqlExpression computedExpression) {
        this.sqlType = Preconditions.checkNotNull(sqlType, "sqlType must not be null");
        this.nullable = nullable;
        this.primaryKey = primaryKey;
        this.defaultExpression = defaultExpression;
        this.computedExpression = computedExpression;
    }

    public SqlType getSqlType() {
        return sqlType;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    @Nullable
    public SqlExpression getDefaultExpression() {
        return defaultExpression;
    }

    public boolean hasDefault() {
        return defaultExpression != null;
    }

    public ColumnDefinition withDefault(SqlExpression defaultValue) {
        Preconditions.checkNotNull(defaultValue, "defaultValue must not be null");
        return new ColumnDefinition(sqlType, nullable, primaryKey, defaultValue, computedExpression);
    }

    public ColumnDefinition withoutDefault() {
        return new ColumnDefinition(sqlType, nullable, primaryKey, null, computedExpression);
    }

    public ColumnDefinition withNullable(boolean value) {
        return new ColumnDefinition(sqlType, value, primaryKey, defaultExpression, computedExpression);
    }

    public ColumnDefinition withPrimaryKey(boolean value) {
        return new ColumnDefinition(sqlType, nullable, value, defaultExpression, computedExpression);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColumnDefinition)) return false;
        ColumnDefinition that = (ColumnDefinition) o;
        return nullable == that.nullable && primaryKey == that.primaryKey && sqlType.equals(that.sqlType)
                && Objects.equals(defaultExpression, that.defaultExpression)
                && Objects.equals(computedExpression, that.computedExpression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sqlType, nullable, primaryKey, defaultExpression, computedExpression);
    }

    @Override
    public String toString() {
        return sqlType + (computedExpression == null ? "" : " AS " + computedExpression)
                + (nullable ? " NULL" : " NOT NULL") + (primaryKey ? " PRIMARY KEY" : "")
                + (defaultExpression == null ? "" : " DEFAULT " + defaultExpression);
    }
}
