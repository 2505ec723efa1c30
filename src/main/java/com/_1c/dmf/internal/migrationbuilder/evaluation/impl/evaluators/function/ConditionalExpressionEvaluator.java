/*
 * Builds a per-row if-then-else value. The condition becomes a row predicate and both branches
 * become row functions once, when evaluate runs. The returned function then tests each row and
 * applies only the chosen branch.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.ConditionalExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Реализация условного выражения
 */
public class ConditionalExpressionEvaluator implements IExpressionEvaluator<ConditionalExpression,
                                                                             Function<IRow, Object>,
                                                                             IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
                                                                             Function<IRow, IRowSet>>> {

	@Override
	public Class<ConditionalExpression> evaluableType() {
		return ConditionalExpression.class;
	}

	/**
	 * The requested part is forwarded to both branches. The condition goes through the part-less
	 * evaluate overload, which yields a Predicate rather than a value function.
	 */
	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, ConditionalExpression expression,
			IEvaluationContext<Function<IRow, Object>,
			                   Predicate<IRow>,
			                   Function<IRow, IRowSet>> context) {
		Predicate<IRow> predicate = context.evaluate(expression.getCondition());
		Function<IRow, Object> ifTrue = context.evaluate(part, expression.getIfTrueExpression());
		Function<IRow, Object> ifFalse = context.evaluate(part, expression.getIfFalseExpression());
		// Both branches are built even if one is never taken. At run time the untaken branch is
		// not applied, so it cannot fail for that row.
		return (Function<IRow, Object> & Serializable) row -> predicate.test(row) ?
		       ifTrue.apply(row) : ifFalse.apply(row);
	}

}
