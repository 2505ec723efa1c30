/*
 * Supplies logical or to the shared boolean binary evaluator, combining two row predicates.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.model.expressions.OrExpression;
import com._1c.dmf.source.IRow;

import java.io.Serializable;
import java.util.function.Predicate;

public class OrExpressionEvaluator extends BooleanBinaryExpressionEvaluator<OrExpression> {

    @Override
    public Class<OrExpression> evaluableType() {
	return OrExpression.class;
    }

    @Override
    protected Predicate<IRow> evaluateBinary(Predicate<IRow> left, Predicate<IRow> right) {
	// || short-circuits, so the right predicate is not evaluated for a row whose left predicate is
	// true.
	return (Predicate<IRow> & Serializable) row -> left.test(row) || right.test(row);
    }

}
