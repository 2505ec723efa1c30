/*
 * Maps a string literal from the model to an SQL constant by passing its value to the injected
 * constant generator; the column part and the context are not used.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.StringConstExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

/**
 * Вычисляет выражение {@link StringConstExpression}.
 */
public class StringConstExpressionEvaluator implements
		IExpressionEvaluator<StringConstExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>
{

	/**
	 * Guice fills this field by field injection, so the evaluator must come from the injector. If
	 * it is created with new, the field stays null and evaluate throws NullPointerException.
	 */
	@Inject
	private ISqlConstantGenerator constantGenerator;

	@Override
	public Class<StringConstExpression> evaluableType()
	{
		return StringConstExpression.class;
	}

	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, StringConstExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		return constantGenerator.string(expression.getStringValue());
	}

}
