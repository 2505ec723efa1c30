/*
 * Specialises equality on MS SQL for two cases: a left operand that is only a varying binary, or
 * only a varying string. In those cases both sides are compared after casting to the MAX types.
 * Every other case falls back to the common equality evaluator.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.EqExpressionEvaluator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.EqExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;

/**
 * Вычисляет выражение {@link EqExpression}.
 */
public class MsSqlEqExpressionEvaluator extends EqExpressionEvaluator
{

	/**
	 * Two values match only if DATALENGTH is equal and the contents compare equal after both are
	 * cast to varbinary(max).
	 */
	public static SqlExpression varbinaryEq(SqlExpression left, SqlExpression right)
	{
		return SqlExpressions.and(SqlExpressions.eq(SqlExpressions.dataLength(left), SqlExpressions.dataLength(right)),
				SqlExpressions.eq(
						SqlExpressions.cast(left, MsSqlTypes.varbinaryMax()),
						SqlExpressions.cast(right, MsSqlTypes.varbinaryMax()))
		);
	}

	/**
	 * Both sides are cast to nvarchar(max) so they compare as one type.
	 */
	public static SqlExpression textEq(SqlExpression left, SqlExpression right)
	{
		return SqlExpressions.eq(SqlExpressions.cast(left, MsSqlTypes.nvarcharMax()),
				SqlExpressions.cast(right, MsSqlTypes.nvarcharMax()));
	}

	@Override
	public SqlExpression evaluate(EqExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		// Only the left operand's types pick the branch; the right side is evaluated and compared
		// as it is.
		if (expression.getLeft().getTypes().hasOnlyTypes(DataTypeKind.BINARY)
				&& expression.getLeft().getTypes().getType(DataTypeKind.BINARY).isVarying())
		{
			return varbinaryEq(context.evaluate(expression.getLeft()), context.evaluate(expression.getRight()));
		}
		if (expression.getLeft().getTypes().hasOnlyTypes(DataTypeKind.STRING)
				&& expression.getLeft().getTypes().getType(DataTypeKind.STRING).isVarying())
		{
			return textEq(context.evaluate(expression.getLeft()), context.evaluate(expression.getRight()));
		}
		// Mixed or fixed-length types use the common comparison.
		return super.evaluate(expression, context);
	}
}
