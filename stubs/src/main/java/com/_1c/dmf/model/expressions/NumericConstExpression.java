// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;

/** A decimal constant; its type is numeric(digits, scale) of the value. */
public final class NumericConstExpression extends ConstExpression {
	private final BigDecimal numericValue;

	public NumericConstExpression(BigDecimal numericValue) {
		super(one(typeOf(Preconditions.checkNotNull(numericValue, "numericValue must not be null"))), false);
		this.numericValue = numericValue;
	}

	public BigDecimal getNumericValue() { return numericValue; }

	@Override
	Object[] components() { return new Object[] {numericValue}; }

	private static DataType typeOf(BigDecimal value) {
		int scale = Math.max(value.scale(), 0);
		return DataType.numeric(Math.max(Math.max(value.precision() - value.scale(), 0) + scale, 1), scale);
	}
}
