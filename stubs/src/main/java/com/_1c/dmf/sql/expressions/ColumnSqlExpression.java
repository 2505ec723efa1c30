// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nullable;

/** Reference to a column of a table source (by identity), or an unqualified column when the source is null. */
public final class ColumnSqlExpression extends OperatorSqlExpression {

    ColumnSqlExpression(@Nullable TableSource tableSource, SqlIdentifier name) {
        super("column", tableSource, Preconditions.checkNotNull(name, "name must not be null"));
    }

    @Override
    public Object withChildren(List<Object> children) {
        return new ColumnSqlExpression((TableSource) children.get(0), (SqlIdentifier) children.get(1));
    }

    @Override
    public String toString() {
        return arg(0) == null ? arg(1).toString() : arg(0) + "." + arg(1);
    }
}
