// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** A boolean constant. */
public final class BoolConstExpression extends ConstExpression {
	private final boolean boolValue;

	public BoolConstExpression(boolean boolValue) {
		super(one(DataType.bool()), false);
		this.boolValue = boolValue;
	}

	public boolean getBoolValue() { return boolValue; }

	@Override
	Object[] components() { return new Object[] {boolValue}; }
}
