// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com.google.common.base.Preconditions;

/** The value, or the second one when it is NULL. */
public final class CoalesceExpression extends Expression {
	private final Expression expression;
	private final Expression ifNullExpression;

	public CoalesceExpression(Expression expression, Expression ifNullExpression) {
		super(union(Preconditions.checkNotNull(expression, "expression must not be null").getTypes(),
			Preconditions.checkNotNull(ifNullExpression, "ifNullExpression must not be null").getTypes()),
			ifNullExpression.isNullable());
		this.expression = expression;
		this.ifNullExpression = ifNullExpression;
	}

	public Expression getExpression() { return expression; }
	public Expression getIfNullExpression() { return ifNullExpression; }

	@Override
	Object[] components() { return new Object[] {expression, ifNullExpression}; }
}
