// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com.google.common.base.Preconditions;

/** Negation of a predicate. */
public final class NotExpression extends BooleanExpression {
	private final BooleanExpression expression;

	public NotExpression(BooleanExpression expression) {
		this.expression = Preconditions.checkNotNull(expression, "expression must not be null");
	}

	public BooleanExpression getExpression() { return expression; }

	@Override
	Object[] components() { return new Object[] {expression}; }
}
