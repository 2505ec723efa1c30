// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.NumericIntType;

/** An integer constant (type: integer numeric). */
public final class IntegerConstExpression extends ConstExpression {
	private final int integerValue;

	public IntegerConstExpression(int integerValue) {
		super(one(DataType.integer(NumericIntType.INTEGER)), false);
		this.integerValue = integerValue;
	}

	public int getIntegerValue() { return integerValue; }

	@Override
	Object[] components() { return new Object[] {integerValue}; }
}
