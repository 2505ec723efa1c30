// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataTypeList;
import com.google.common.base.Preconditions;

/** Base of the one-operand conversions. */
public abstract class UnaryExpression extends Expression {
	private final Expression operand;

	/** Nullable if the operand is, or always when {@code alwaysNullable}. */
	UnaryExpression(Expression operand, DataTypeList types, boolean alwaysNullable) {
		super(types, Preconditions.checkNotNull(operand, "operand must not be null").isNullable() || alwaysNullable);
		this.operand = operand;
	}

	public Expression getOperand() { return operand; }

	@Override
	Object[] components() { return new Object[] {operand}; }
}
