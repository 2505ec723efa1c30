/*
 * Base for two-operand expressions. It evaluates the left and then the right operand through the
 * context and hands both SQL results to the subclass, which only chooses the combining operator.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.BinaryExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public abstract class BinaryExpressionEvaluator<T extends BinaryExpression>
        implements IExpressionEvaluator<T, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, T expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // Operands are evaluated without the column kind, so the part given to this method does
        // not reach them.
        SqlExpression left = context.evaluate(expression.getLeft());
        SqlExpression right = context.evaluate(expression.getRight());
        return evaluateBinary(left, right);
    }

    /**
     * Implementations receive operands that are already translated and return the combined SQL.
     */
    protected abstract SqlExpression evaluateBinary(SqlExpression left, SqlExpression right);
}
