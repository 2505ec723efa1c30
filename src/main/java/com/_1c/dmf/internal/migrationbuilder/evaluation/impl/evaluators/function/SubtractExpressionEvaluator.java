/*
 * Compiles subtraction by supplying the two typed hooks of ArithmeticExpressionEvaluator. One
 * subtracts boxed Integers and the other subtracts BigDecimals. Both apply the left and right
 * operand functions to the same row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.model.expressions.SubtractExpression;
import com._1c.dmf.source.IRow;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.function.Function;

/**
 * {@link IExpressionEvaluator} для {@link SubtractExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */
public class SubtractExpressionEvaluator extends ArithmeticExpressionEvaluator<SubtractExpression> {

    @Override
    public Class<SubtractExpression> evaluableType() {
        return SubtractExpression.class;
    }

    /**
     * The Integers are unboxed and subtracted as int, so the result wraps on overflow:
     * Integer.MIN_VALUE - 1 gives Integer.MAX_VALUE.
     */
    @Override
    protected Function<IRow, Integer> processIntegers(Function<IRow, Integer> left, Function<IRow, Integer> right) {
        return (Function<IRow, Integer> & Serializable) r ->
            left.apply(r) - right.apply(r);
    }

    @Override
    protected Function<IRow, BigDecimal> processBigDecimals(
        Function<IRow, BigDecimal> left,
        Function<IRow, BigDecimal> right) {

        // BigDecimal.subtract is exact. The result's scale is the larger of the two operand
        // scales, e.g. 1.50 - 0.2 = 1.30.
        return (Function<IRow, BigDecimal> & Serializable) r ->
            left.apply(r).subtract(right.apply(r));
    }
}
