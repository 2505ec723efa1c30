// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com.google.common.base.Preconditions;

/** Base of AND / OR. */
public abstract class BooleanBinaryExpression extends BooleanExpression {
	private final BooleanExpression left;
	private final BooleanExpression right;

	BooleanBinaryExpression(BooleanExpression left, BooleanExpression right) {
		this.left = Preconditions.checkNotNull(left, "left must not be null");
		this.right = Preconditions.checkNotNull(right, "right must not be null");
	}

	public BooleanExpression getLeft() { return left; }
	public BooleanExpression getRight() { return right; }

	@Override
	Object[] components() { return new Object[] {left, right}; }
}
