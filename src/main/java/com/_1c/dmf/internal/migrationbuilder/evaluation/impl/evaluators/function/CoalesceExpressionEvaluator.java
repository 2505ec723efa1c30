/*
 * Builds a per-row function that returns the value of the operand, or the value of the fallback
 * expression when the operand yields null. Both are evaluated through the context with the same
 * column kind when the function is built.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.CoalesceExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class CoalesceExpressionEvaluator
		implements IExpressionEvaluator<CoalesceExpression, Function<IRow, Object>, //
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Class<CoalesceExpression> evaluableType() {
		return CoalesceExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, CoalesceExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
		Function<IRow, Object> operand = context.evaluate(part, expression.getExpression());
		Function<IRow, Object> ifNull = context.evaluate(part, expression.getIfNullExpression());
		// The fallback runs only for rows where the operand yields null. If the operand gives "a",
		// the result is "a" and the fallback is not called. If the operand gives null and the
		// fallback gives "x", the result is "x". A null fallback result is returned as is.
		return (Function<IRow, Object> & Serializable) row -> {
			Object result = operand.apply(row);
			return result == null ? ifNull.apply(row) : result;

		};
	}
}
