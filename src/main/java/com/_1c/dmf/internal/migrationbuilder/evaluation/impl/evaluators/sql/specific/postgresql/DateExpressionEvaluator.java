/*
 * Evaluates a model date expression for PostgreSQL by truncating the already evaluated SQL operand
 * to the start of its day.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.postgresql;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.UnaryExpressionEvaluator;
import com._1c.dmf.model.expressions.DateExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

import java.time.temporal.ChronoField;

/**
 * см-ка {@link DateExpression}
 * <p>
 * <code><pre>
DATE_TRUNC('DAY' timestamp {expr})</pre></code>
 */
public class DateExpressionEvaluator extends UnaryExpressionEvaluator<DateExpression> {

	@Override
	public Class<DateExpression> evaluableType() {
		return DateExpression.class;
	}

	@Override
	protected SqlExpression evaluateUnary(SqlExpression operand,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
		// DAY_OF_MONTH selects day precision, so the time of day is zeroed and the date is kept.
		return SqlExpressions.dateTrunc(ChronoField.DAY_OF_MONTH, operand);
	}

}
