// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlNode;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** `name = expression` in a select list. */
public final class ColumnAssignment implements SqlNode, Serializable {

    private final SqlIdentifier name;
    private final SqlExpression expression;

    ColumnAssignment(SqlIdentifier name, SqlExpression expression) {
        this.name = Preconditions.checkNotNull(name, "name must not be null");
        this.expression = Preconditions.checkNotNull(expression, "expression must not be null");
    }

    @Override
    public List<Object> children() {
        return ImmutableList.of(name, expression);
    }

    @Override
    public Object withChildren(List<Object> children) {
        return new ColumnAssignment((SqlIdentifier) children.get(0), (SqlExpression) children.get(1));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColumnAssignment)) return false;
        ColumnAssignment that = (ColumnAssignment) o;
        return name.equals(that.name) && expression.equals(that.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, expression);
    }

    @Override
    public String toString() {
        return name + " = " + expression;
    }
}
