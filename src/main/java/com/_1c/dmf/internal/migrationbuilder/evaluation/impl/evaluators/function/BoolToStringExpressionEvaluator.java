/*
 * Maps a boolean operand to one of two strings that are injected through the TrueName and
 * FalseName qualifiers.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.FalseName;
import com._1c.dmf.internal.migrationbuilder.TrueName;
import com._1c.dmf.model.expressions.BoolToStringExpression;
import com.google.inject.Inject;

import java.io.Serializable;
import java.util.function.Function;

public class BoolToStringExpressionEvaluator
		extends UnaryExpressionEvaluator<BoolToStringExpression, Boolean> {

	private final String trueName;
	private final String falseName;

	@Inject
	public BoolToStringExpressionEvaluator(@TrueName String trueName, @FalseName String falseName) {
		this.trueName = trueName;
		this.falseName = falseName;
	}

	@Override
	public Class<BoolToStringExpression> evaluableType() {
		return BoolToStringExpression.class;
	}

	@Override
	protected Function<Boolean, Object> evaluateUnary() {

		// The fields are copied into locals so that the lambda captures only the two strings and
		// not the evaluator. The built function therefore stays serializable even though the
		// evaluator is not declared Serializable.
		String trueName = this.trueName;
		String falseName = this.falseName;
		return (Function<Boolean, Object> & Serializable) b -> b ? trueName : falseName;
	}

}
