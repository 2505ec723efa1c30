// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** A number formatted as an unlimited string, with or without the locale's format options. */
public final class NumericToStringExpression extends Expression {
	private final Expression operand;
	private final boolean ignoreFormatOptions;

	public NumericToStringExpression(Expression operand, boolean ignoreFormatOptions) {
		super(one(DataType.string(0, true)), Preconditions.checkNotNull(operand, "operand must not be null").isNullable());
		this.operand = operand;
		this.ignoreFormatOptions = ignoreFormatOptions;
	}

	public Expression getOperand() { return operand; }
	public boolean isIgnoreFormatOptions() { return ignoreFormatOptions; }

	@Override
	Object[] components() { return new Object[] {operand, ignoreFormatOptions}; }
}
