/*
 * Cuts a date-time down to its date part on MS SQL. The unary base class evaluates the operand
 * first and wraps the result in a null-conditional when the operand is nullable.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.UnaryExpressionEvaluator;
import com._1c.dmf.model.expressions.DateExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

import java.time.temporal.ChronoField;

/**
 * Вычисляет выражение конструктора {@link com._1c.dmf.model.expressions.DateExpression Date(expression)}
 */
public class DateExpressionEvaluator extends UnaryExpressionEvaluator<DateExpression>
{

	@Override
	public Class<DateExpression> evaluableType()
	{
		return DateExpression.class;
	}

	@Override
	protected SqlExpression evaluateUnary(
			SqlExpression operand,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		// Counts whole days from base date 0 to the operand, then adds them back onto 0, which
		// drops the time of day. For example, 15:30 on some day gives that same day at 00:00.
		return SqlExpressions.dateAdd(
				ChronoField.DAY_OF_MONTH,
				SqlExpressions.dateDiff(ChronoField.DAY_OF_MONTH, SqlExpressions.constant(0), operand),
				SqlExpressions.constant(0));
	}
}
