/*
 * Maps a boolean operand to BigDecimal ONE for true and ZERO for false. The operand handling comes
 * from UnaryExpressionEvaluator.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.model.expressions.BoolToNumericExpression;
import com.google.inject.Inject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.function.Function;

public class BoolToNumericExpressionEvaluator
		extends UnaryExpressionEvaluator<BoolToNumericExpression, Boolean> {

	@Inject
	private ISqlConstantGenerator constantGenerator;

	@Override
	public Class<BoolToNumericExpression> evaluableType() {
		return BoolToNumericExpression.class;
	}

	@Override
	protected Function<Boolean, Object> evaluateUnary() {
		// ONE and ZERO are shared constants, so every row gets the same two instances.
		return (Function<Boolean, Object> & Serializable) b -> b ? BigDecimal.ONE : BigDecimal.ZERO;
	}

}
