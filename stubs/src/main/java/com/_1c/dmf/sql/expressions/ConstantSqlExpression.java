// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlType;

import java.util.List;

import javax.annotation.Nullable;

/** A literal value (byte[], BigDecimal, Integer, String, LocalDateTime, Boolean or null) with an optional SQL type. */
public final class ConstantSqlExpression extends OperatorSqlExpression {

    ConstantSqlExpression(@Nullable SqlType type, @Nullable Object value) {
        super("constant", type, value);
    }

    @Nullable
    public SqlType getType() {
        return (SqlType) arg(0);
    }

    @Nullable
    public Object getValue() {
        return arg(1);
    }

    @Override
    public Object withChildren(List<Object> children) {
        return new ConstantSqlExpression((SqlType) children.get(0), children.get(1));
    }

    @Override
    public String toString() {
        String value = getValue() == null ? "NULL" : format(getValue());
        return getType() == null ? value : value + ":" + getType();
    }
}
