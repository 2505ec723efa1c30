/*
 * Negates a boolean model expression in SQL by evaluating its single operand through the context
 * and wrapping the result in NOT.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.not;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.NotExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class NotExpressionEvaluator
	implements IBooleanExpressionEvaluator<NotExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<NotExpression> evaluableType() {
	return NotExpression.class;
    }

    @Override
    public SqlExpression evaluate(final NotExpression expression,
	    final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	// No column part is chosen here; the context dispatches the operand to its own evaluator, such
	// as a comparison or an IS NULL test.
	return not(context.evaluate(expression.getExpression()));
    }
}
