// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com.google.common.base.Preconditions;

import java.util.List;

/** `HASHBYTES(algorithm, value)`. */
public final class HashBytesSqlExpression extends OperatorSqlExpression {

    /** Hash algorithms. */
    public enum Algorithm { MD5 }

    HashBytesSqlExpression(Algorithm algorithm, SqlExpression value) {
        super("hashBytes", Preconditions.checkNotNull(algorithm, "algorithm must not be null"),
                Preconditions.checkNotNull(value, "value must not be null"));
    }

    @Override
    public Object withChildren(List<Object> children) {
        return new HashBytesSqlExpression((Algorithm) children.get(0), (SqlExpression) children.get(1));
    }
}
