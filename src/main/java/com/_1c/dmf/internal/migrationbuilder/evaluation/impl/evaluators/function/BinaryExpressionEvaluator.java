/*
 * Base class for binary evaluators whose operands yield values of type P. It evaluates the left
 * and right subexpressions through the context and casts each result function to a function
 * producing P. It then hands both to evaluateBinary, which the subclass implements to build the
 * combined per-row function.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import static com._1c.dmf.internal.migrationbuilder.Functions.castResult;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.BinaryExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

public abstract class BinaryExpressionEvaluator<T extends BinaryExpression, P>
		implements IExpressionEvaluator<T, Function<IRow, Object>, //
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, T expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

		// The column kind is not passed to the operands, which are evaluated without one.
		return evaluateBinary(
				castResult(context.evaluate(expression.getLeft())),
				castResult(context.evaluate(expression.getRight())));
	}

	protected abstract Function<IRow, Object> evaluateBinary(Function<IRow, P> left, Function<IRow, P> right);
}
