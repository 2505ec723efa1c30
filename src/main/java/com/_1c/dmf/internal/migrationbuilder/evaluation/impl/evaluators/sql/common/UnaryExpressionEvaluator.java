package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.UnaryExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

/**
 * Базовый класс для оценки унарных выражений, если вычисление унарных выражений возможно представить как
 * {@code operand}, {@code operator}.
 */
public abstract class UnaryExpressionEvaluator<T extends UnaryExpression> implements
		IExpressionEvaluator<T, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>
{

	@Override
	public SqlExpression evaluate(
			DataTypeColumnKind part,
			T expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		// The operand is evaluated once, and the same SQL is passed to the subclass.
		SqlExpression sqlExpression = evaluateUnary(context.evaluate(expression.getOperand()), context);
		// Nullable operands are wrapped after evaluateUnary, so subclasses return the bare
		// expression. Non-nullable operands skip the wrapper entirely.
		return expression.getOperand().isNullable() ?
				SqlExpressions.nullConditional(sqlExpression) :
				sqlExpression;
	}

	/**
	 * Вычисляет унарное выражение и возвращает результат в виде {@link SqlExpression SQL выражения}.
	 *
	 * @param operand операнд унарного выражения SQL-формате
	 * @param context контекст, с помощью которого можно получить дополнительные сведения для вычисления выражения
	 * @return унарное выражение
	 */
	protected abstract SqlExpression evaluateUnary(
			SqlExpression operand,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context);
}
