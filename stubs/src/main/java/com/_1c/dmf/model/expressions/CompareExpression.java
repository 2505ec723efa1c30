// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com.google.common.base.Preconditions;

/** Base of the comparisons of two values. */
public abstract class CompareExpression extends BooleanExpression {
	private final Expression left;
	private final Expression right;

	CompareExpression(Expression left, Expression right) {
		this.left = Preconditions.checkNotNull(left, "left must not be null");
		this.right = Preconditions.checkNotNull(right, "right must not be null");
	}

	public Expression getLeft() { return left; }
	public Expression getRight() { return right; }

	@Override
	Object[] components() { return new Object[] {left, right}; }
}
