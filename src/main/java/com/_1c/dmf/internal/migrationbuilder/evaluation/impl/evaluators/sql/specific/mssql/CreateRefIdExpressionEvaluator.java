/*
 * On MS SQL a new reference id is just a generated UUID. The expression, the column part and the
 * context are not read, so the result is the same UUID-generating SQL that
 * CreateUUIDExpressionEvaluator returns.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.CreateRefIdExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

/**
 * Оценивает выражение {@link CreateRefIdExpression} для MS SQL.
 */
public class CreateRefIdExpressionEvaluator implements
		IExpressionEvaluator<CreateRefIdExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>
{

	@Override
	public Class<CreateRefIdExpression> evaluableType()
	{
		return CreateRefIdExpression.class;
	}

	@Override
	public SqlExpression evaluate(
			DataTypeColumnKind part, CreateRefIdExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		return SqlExpressions.createUUID();
	}
}
