/*
 * Evaluates a model NULL constant for SQL Server as a bare SQL NULL literal. The column part, the
 * expression and the context are all ignored. evaluableType tells the caller which model
 * expression class this evaluator handles.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.NullConstExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

public class NullConstExpressionEvaluator implements
		IExpressionEvaluator<NullConstExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

	@Override
	public Class<NullConstExpression> evaluableType() {
		return NullConstExpression.class;
	}

	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, NullConstExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
		// No cast is added, so the part argument never changes the result.
		return SqlExpressions.nullConstant();
	}

}
