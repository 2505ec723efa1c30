/*
 * Supplies the less-than test to the shared comparison evaluator, which passes in two comparable
 * operand functions.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.model.expressions.LtExpression;
import com._1c.dmf.source.IRow;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class LtExpressionEvaluator extends CompareExpressionEvaluator<LtExpression> {

    @Override
    public Class<LtExpression> evaluableType() {
	return LtExpression.class;
    }

    @Override
    protected Predicate<IRow> compare(Function<IRow, Comparable<Object>> left, Function<IRow, Comparable<Object>> right) {
	// True only when compareTo is negative: 2 against 5 gives true, while equal values give false.
	return (Predicate<IRow> & Serializable) row -> left.apply(row).compareTo(right.apply(row)) < 0;
    }

}
