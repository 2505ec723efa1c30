// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataTypeList;
import com.google.common.base.Preconditions;

/** Base of the two-operand value expressions; NULL if either operand is NULL. */
public abstract class BinaryExpression extends Expression {
	private final Expression left;
	private final Expression right;

	BinaryExpression(Expression left, Expression right, DataTypeList types) {
		super(types, eitherNullable(left, right));
		this.left = left;
		this.right = right;
	}

	public Expression getLeft() { return left; }
	public Expression getRight() { return right; }

	@Override
	Object[] components() { return new Object[] {left, right}; }

	private static boolean eitherNullable(Expression left, Expression right) {
		Preconditions.checkNotNull(left, "left must not be null");
		return left.isNullable() | Preconditions.checkNotNull(right, "right must not be null").isNullable();
	}
}
