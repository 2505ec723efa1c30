// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com.google.common.base.Preconditions;

import java.util.List;

/** `left EQ right`. */
public final class EqSqlExpression extends OperatorSqlExpression {

    EqSqlExpression(SqlExpression left, SqlExpression right) {
        super("eq", Preconditions.checkNotNull(left, "left must not be null"),
                Preconditions.checkNotNull(right, "right must not be null"));
    }

    public SqlExpression getLeft() {
        return (SqlExpression) arg(0);
    }

    public SqlExpression getRight() {
        return (SqlExpression) arg(1);
    }

    @Override
    public Object withChildren(List<Object> children) {
        return new EqSqlExpression((SqlExpression) children.get(0), (SqlExpression) children.get(1));
    }
}
