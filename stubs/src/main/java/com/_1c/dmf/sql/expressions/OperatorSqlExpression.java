// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlNode;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/** Generic expression node: an operator or function name and its arguments (expressions, types, plain values). */
public class OperatorSqlExpression extends SqlExpression implements SqlNode {

    private final String operator;
    private final Object[] args;

    OperatorSqlExpression(String operator, Object... args) {
        this.operator = Preconditions.checkNotNull(operator, "operator must not be null");
        this.args = args.clone();
    }

    Object arg(int index) {
        return args[index];
    }

    @Override
    public List<Object> children() {
        return Collections.unmodifiableList(Arrays.asList(args));
    }

    @Override
    public Object withChildren(List<Object> children) {
        return new OperatorSqlExpression(operator, children.toArray());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OperatorSqlExpression that = (OperatorSqlExpression) o;
        return operator.equals(that.operator) && Arrays.deepEquals(args, that.args);
    }

    @Override
    public int hashCode() {
        return 31 * operator.hashCode() + Arrays.deepHashCode(args);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(operator).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(format(args[i]));
        }
        return sb.append(')').toString();
    }

    static String format(@Nullable Object value) {
        if (value instanceof byte[]) {
            StringBuilder sb = new StringBuilder("0x");
            for (byte b : (byte[]) value) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
        return value instanceof String ? "'" + value + "'" : String.valueOf(value);
    }
}
