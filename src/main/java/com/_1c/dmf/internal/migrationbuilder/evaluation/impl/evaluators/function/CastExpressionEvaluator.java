/*
 * Treats a cast as a pass-through. It returns the function of the inner expression, evaluated with
 * the same column kind, and adds no conversion step.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.CastExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

public class CastExpressionEvaluator
		implements IExpressionEvaluator<CastExpression, Function<IRow, Object>, //
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Class<CastExpression> evaluableType() {
		return CastExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, CastExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
		// Values reach the caller exactly as the inner evaluator produces them. The cast's target
		// type is not consulted here.
		return context.evaluate(part, expression.getExpression());
	}

}
