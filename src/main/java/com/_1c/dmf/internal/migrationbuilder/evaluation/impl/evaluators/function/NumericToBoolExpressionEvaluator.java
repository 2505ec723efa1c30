/*
 * Supplies the unary conversion from BigDecimal to Boolean to the shared unary evaluator, which
 * applies it to each row's operand value.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.model.expressions.NumericToBoolExpression;
import com.google.inject.Inject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.function.Function;

public class NumericToBoolExpressionEvaluator extends UnaryExpressionEvaluator<NumericToBoolExpression, BigDecimal> {

    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<NumericToBoolExpression> evaluableType() {
	return NumericToBoolExpression.class;
    }

    @Override
    protected Function<BigDecimal, Object> evaluateUnary() {
	// signum is zero for a zero value at any scale, so 0.00 maps to false and -3 to true, whereas
	// equals would treat 0 and 0.00 as different values.
	return (Function<BigDecimal, Object> & Serializable) bd -> bd.signum() != 0;
    }

}
