/*
 * Base for comparison expressions. It evaluates the left and then the right operand through the
 * context, without a column kind, and lets the subclass build the comparing SQL.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.CompareExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public abstract class CompareExpressionEvaluator<T extends CompareExpression>
        implements IBooleanExpressionEvaluator<T, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public SqlExpression evaluate(T expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        SqlExpression left = context.evaluate(expression.getLeft());
        SqlExpression right = context.evaluate(expression.getRight());
        return compare(left, right);
    }

    /**
     * Implementations receive both operands already translated and only choose the comparison to
     * apply.
     */
    protected abstract SqlExpression compare(SqlExpression left, SqlExpression right);
}
