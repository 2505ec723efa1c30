// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** Fits a number into numeric(length, precision), optionally non-negative. */
public final class AdjustNumericExpression extends Expression {
	private final Expression numericExpression;
	private final int length;
	private final int precision;
	private final boolean positive;

	public AdjustNumericExpression(Expression numericExpression, int length, int precision, boolean positive) {
		super(one(DataType.numeric(length, precision)),
			Preconditions.checkNotNull(numericExpression, "numericExpression must not be null").isNullable());
		this.numericExpression = numericExpression;
		this.length = length;
		this.precision = precision;
		this.positive = positive;
	}

	public Expression getNumericExpression() { return numericExpression; }
	public int getLength() { return length; }
	public int getPrecision() { return precision; }
	public boolean isPositive() { return positive; }

	@Override
	Object[] components() { return new Object[] {numericExpression, length, precision, positive}; }
}
