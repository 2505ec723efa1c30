/*
 * Base class for boolean binary operators. It evaluates the left and right subexpressions into row
 * predicates through the context and passes both to evaluateBinary. For example,
 * AndExpressionEvaluator combines them with logical AND. No column kind takes part in this path.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.BooleanBinaryExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

public abstract class BooleanBinaryExpressionEvaluator<T extends BooleanBinaryExpression>
		implements IBooleanExpressionEvaluator<T, Predicate<IRow>, //
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Predicate<IRow> evaluate(T expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

		return evaluateBinary(
				context.evaluate(expression.getLeft()),
				context.evaluate(expression.getRight()));
	}

	/**
	 * The subclass combines the two operand predicates into one per-row predicate. It receives
	 * them already built.
	 */
	protected abstract Predicate<IRow> evaluateBinary(Predicate<IRow> left, Predicate<IRow> right);

}
