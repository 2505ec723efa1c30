/*
 * Produces a function that returns the boolean constant of the expression for every row,
 * independent of the row and the column kind.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.BoolConstExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class BoolConstExpressionEvaluator
		implements IExpressionEvaluator<BoolConstExpression, Function<IRow, Object>, //
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Class<BoolConstExpression> evaluableType() {
		return BoolConstExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, BoolConstExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

		// The value is copied into a primitive local at build time. The lambda captures only this
		// boolean, which keeps the Serializable function small and detached from the expression
		// model.
		boolean boolValue = expression.getBoolValue();
		return (Function<IRow, Object> & Serializable) row -> boolValue;
	}

}
