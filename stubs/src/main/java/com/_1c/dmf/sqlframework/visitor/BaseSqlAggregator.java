// Stand-in for the unavailable 1C module com._1c.dmf.sqlframework (database access and SQL visitors); written from this project's callers.
package com._1c.dmf.sqlframework.visitor;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlNode;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.operators.SelectOperator;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.function.BinaryOperator;

import javax.annotation.Nullable;

/**
 * Folds a value over SQL trees: a node's result is its non-null children's results (each through the overridable
 * {@code visit} overloads) combined with the accumulator; null, a node without children and a node of an unknown class
 * give the identity. Constants go to {@link #visitConstantSqlExpression}.
 */
public class BaseSqlAggregator<T> {

    @Nullable
    private final T identity;
    private final BinaryOperator<T> accumulator;

    protected BaseSqlAggregator(@Nullable T identity, BinaryOperator<T> accumulator) {
        this.identity = identity;
        this.accumulator = Preconditions.checkNotNull(accumulator, "accumulator must not be null");
    }

    @Nullable
    public T getIdentity() {
        return identity;
    }

    public BinaryOperator<T> getAccumulator() {
        return accumulator;
    }

    public T visit(@Nullable SqlExpression sqlExpression) {
        if (sqlExpression instanceof ConstantSqlExpression) {
            ConstantSqlExpression constant = (ConstantSqlExpression) sqlExpression;
            return visitConstantSqlExpression(visit(constant.getType()), constant.getValue());
        }
        return sqlExpression instanceof SqlNode ? aggregate((SqlNode) sqlExpression) : identity;
    }

    public T visit(@Nullable TableSource tableSource) {
        return tableSource instanceof SqlNode ? aggregate((SqlNode) tableSource) : identity;
    }

    public T visit(@Nullable SelectOperator select) {
        return select == null ? identity : aggregate(select);
    }

    public T visit(@Nullable SqlType sqlType) {
        return identity;
    }

    /** Result for a constant, given the result of visiting its type; by default that result. */
    protected T visitConstantSqlExpression(@Nullable T visitedType, @Nullable Object value) {
        return visitedType;
    }

    private T aggregate(SqlNode node) {
        Result result = new Result();
        for (Object child : node.children()) {
            collect(child, result);
        }
        return result.present ? result.value : identity;
    }

    private void collect(@Nullable Object child, Result result) {
        if (child instanceof SqlExpression) {
            result.add(visit((SqlExpression) child));
        } else if (child instanceof TableSource) {
            result.add(visit((TableSource) child));
        } else if (child instanceof SelectOperator) {
            result.add(visit((SelectOperator) child));
        } else if (child instanceof SqlType) {
            result.add(visit((SqlType) child));
        } else if (child instanceof SqlNode) {
            for (Object grandChild : ((SqlNode) child).children()) {
                collect(grandChild, result);
            }
        } else if (child instanceof Collection) {
            for (Object element : (Collection<?>) child) {
                collect(element, result);
            }
        }
    }

    /** Accumulated result; the value may legitimately be null (e.g. for Void aggregators). */
    private final class Result {
        private boolean present;
        @Nullable
        private T value;

        void add(@Nullable T childResult) {
            value = present ? accumulator.apply(value, childResult) : childResult;
            present = true;
        }
    }
}
