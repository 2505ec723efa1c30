// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** Fits a string into string(length, varying) (0 = unlimited). */
public final class AdjustStringExpression extends Expression {
	private final Expression stringExpression;
	private final int length;
	private final boolean varying;

	public AdjustStringExpression(Expression stringExpression, int length, boolean varying) {
		super(one(DataType.string(length, varying)),
			Preconditions.checkNotNull(stringExpression, "stringExpression must not be null").isNullable());
		this.stringExpression = stringExpression;
		this.length = length;
		this.varying = varying;
	}

	public Expression getStringExpression() { return stringExpression; }
	public int getLength() { return length; }
	public boolean isVarying() { return varying; }

	@Override
	Object[] components() { return new Object[] {stringExpression, length, varying}; }
}
