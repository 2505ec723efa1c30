/*
 * Evaluates the null constant to a function that yields null for any row and any requested column
 * part.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.NullConstExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class NullConstExpressionEvaluator implements
	IExpressionEvaluator<NullConstExpression, Function<IRow, Object>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<NullConstExpression> evaluableType() {
	return NullConstExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(DataTypeColumnKind part, NullConstExpression expression,
	    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
	// Example: an is-null test over this constant builds a predicate that is true for every row.
	return (Function<IRow, Object> & Serializable) row -> null;
    }

}
