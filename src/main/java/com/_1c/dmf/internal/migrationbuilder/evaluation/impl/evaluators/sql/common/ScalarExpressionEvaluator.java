/*
 * Turns a scalar subquery into an SQL subquery. The context builds the expression's row source
 * into a SELECT, and that SELECT is wrapped as a single value. It is accepted only when it yields
 * exactly one column.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.ScalarExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

import java.util.Collections;

/**
 * Вычисляет выражение {@link ScalarExpression}.
 */
public class ScalarExpressionEvaluator implements
		IExpressionEvaluator<ScalarExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>
{

	@Override
	public Class<ScalarExpression> evaluableType()
	{
		return ScalarExpression.class;
	}

	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, ScalarExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		// The row source is built with an empty map as its second argument, and getSubSource
		// supplies the SELECT that becomes the subquery.
		SelectTableSource select = context.createRowSource(expression.getRowSource(), Collections.emptyMap()).getSubSource();
		// A scalar value needs exactly one column. A select list of 0 or 2 columns raises
		// UnsupportedEvaluableException, which carries the row source and the actual column count.
		if (select.getSelect().getSelectList().size() != 1)
		{
			throw new UnsupportedEvaluableException(
					IMessagesList.Messages.select_must_have_one_column(expression.getRowSource(),
							select.getSelect().getSelectList().size()), expression);
		}
		return SqlExpressions.subquery(select.getSelect());
	}

}
