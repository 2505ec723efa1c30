/*
 * Evaluates the undefined constant to whatever SQL the injected constant generator returns for the
 * UNDEFINED data type kind. The expression's contents, the column part and the context play no
 * role. Every such expression therefore yields the same SQL.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.UndefinedConstExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

/**
 * Вычисляет выражение {@link UndefinedConstExpression}.
 */
public class UndefinedConstExpressionEvaluator implements
		IExpressionEvaluator<UndefinedConstExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>
{

	/**
	 * This field is set by Guice field injection. Without the injector it stays null, and evaluate
	 * fails.
	 */
	@Inject
	private ISqlConstantGenerator constantGenerator;

	@Override
	public Class<UndefinedConstExpression> evaluableType()
	{
		return UndefinedConstExpression.class;
	}

	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, UndefinedConstExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		return constantGenerator.type(DataTypeKind.UNDEFINED);
	}

}
