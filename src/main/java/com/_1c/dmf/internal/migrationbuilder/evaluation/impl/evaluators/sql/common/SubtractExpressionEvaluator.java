/*
 * Supplies the handled model type and the operator for subtraction; evaluateBinary receives both
 * operands already in SQL form and joins them as left minus right.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.model.expressions.SubtractExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;

/**
 * Вычисляет выражение {@link SubtractExpression}.
 */
public class SubtractExpressionEvaluator extends BinaryExpressionEvaluator<SubtractExpression>
{

	@Override
	public Class<SubtractExpression> evaluableType()
	{
		return SubtractExpression.class;
	}

	@Override
	protected SqlExpression evaluateBinary(SqlExpression left, SqlExpression right)
	{
		return SqlExpressions.subtract(left, right);
	}
}
