/*
 * Turns an attribute reference into a per-row column reader. The context builds the function from
 * the referenced entity and from a column descriptor made of the attribute and the requested
 * column kind.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import static com._1c.dmf.internal.migrationbuilder.evaluation.AttributeColumnInfo.attributeColumn;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.AttributeExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

public class AttributeExpressionEvaluator
		implements IExpressionEvaluator<AttributeExpression, Function<IRow, Object>, //
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Class<AttributeExpression> evaluableType() {
		return AttributeExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, AttributeExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
		// The part argument is passed on unchanged. Requests for different column kinds of one
		// attribute therefore give different readers. No other evaluation of subexpressions
		// happens here.
		return context.createFromRow(expression.getEntityReference(),
				attributeColumn(expression.getAttribute(), part));
	}
}
