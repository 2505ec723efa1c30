/*
 * Supplies multiplication to the shared arithmetic evaluator, in one variant for Integer operands
 * and one for BigDecimal operands.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.model.expressions.MultiplyExpression;
import com._1c.dmf.source.IRow;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.function.Function;

public class MultiplyExpressionEvaluator extends ArithmeticExpressionEvaluator<MultiplyExpression> {

    @Override
    public Class<MultiplyExpression> evaluableType() {
	return MultiplyExpression.class;
    }

    @Override
    protected Function<IRow, Integer> processIntegers(Function<IRow, Integer> left, Function<IRow, Integer> right) {
	// int multiplication wraps on overflow: 65536 * 65536 yields 0.
	return (Function<IRow, Integer> & Serializable) row -> left.apply(row) * right.apply(row);
    }

    @Override
    protected Function<IRow, BigDecimal> processBigDecimals(Function<IRow, BigDecimal> left,
	    Function<IRow, BigDecimal> right) {
	// BigDecimal.multiply is exact and its scale is the sum of both scales, so 1.5 * 2.25 gives
	// 3.375.
	return (Function<IRow, BigDecimal> & Serializable) row -> left.apply(row).multiply(right.apply(row));
    }

}
