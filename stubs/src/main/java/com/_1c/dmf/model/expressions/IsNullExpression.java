// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com.google.common.base.Preconditions;

/** The value is NULL. */
public final class IsNullExpression extends BooleanExpression {
	private final Expression expression;

	public IsNullExpression(Expression expression) {
		this.expression = Preconditions.checkNotNull(expression, "expression must not be null");
	}

	public Expression getExpression() { return expression; }

	@Override
	Object[] components() { return new Object[] {expression}; }
}
