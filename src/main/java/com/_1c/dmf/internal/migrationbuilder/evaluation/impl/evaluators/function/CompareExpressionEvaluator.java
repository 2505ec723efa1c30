package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.CompareExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Абстрактная реализация выражения сравнения двух колонок или констант
 */
public abstract class CompareExpressionEvaluator<T extends CompareExpression>
		implements IBooleanExpressionEvaluator<T, Predicate<IRow>, IEvaluationContext<Function<IRow, Object>,
													        		 Predicate<IRow>,
													        		 Function<IRow, IRowSet>>> {

	/**
	 * Both operands are evaluated once, when the predicate is built, not once per row. Subclasses
	 * only combine the two resulting functions.
	 */
	@Override
	public Predicate<IRow> evaluate(T expression, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
			                                                         Function<IRow, IRowSet>> context) {
		// Left and right keep their order, so a non-symmetric comparison in a subclass sees the
		// operands as written.
		return compare(Functions.castResult(context.evaluate(expression.getLeft())),
				       Functions.castResult(context.evaluate(expression.getRight())));
	}

	/**
	 * Формирование новой функции сравнения двух колонок, либо функции сравнения колонки с константным значением
	 *
	 * @param left левый аргумент функции
	 * @param right правый аргумент функции
	 * @return Функция сравнения двух колонок/колонки с константным значением
	 */
	protected abstract Predicate<IRow> compare(Function<IRow, Comparable<Object>> left, Function<IRow, Comparable<Object>> right);
}
