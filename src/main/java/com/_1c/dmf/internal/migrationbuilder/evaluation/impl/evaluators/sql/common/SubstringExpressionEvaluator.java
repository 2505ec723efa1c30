/*
 * Builds an SQL SUBSTRING from a substring expression. The source string is evaluated through the
 * context, and the model's start position is moved onto SQL's 1-based counting.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.SubstringExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

public class SubstringExpressionEvaluator implements
		IExpressionEvaluator<SubstringExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>
{

	@Override
	public Class<SubstringExpression> evaluableType()
	{
		return SubstringExpression.class;
	}

	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, SubstringExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		// The start position gets 1 added because SQL counts from 1. For example, start 0 with
		// length 3 becomes SUBSTRING(s, 1, 3), the first three characters.
		return SqlExpressions.substring(
				context.evaluate(expression.getExpression()),
				SqlExpressions.constant(expression.getStartPosition() + 1), SqlExpressions.constant(expression.getLength()));
	}

}
