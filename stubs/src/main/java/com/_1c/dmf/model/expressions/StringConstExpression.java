// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** A string constant; its type is a varying string of the value's length (0 = unlimited, for ""). */
public final class StringConstExpression extends ConstExpression {
	private final String stringValue;

	public StringConstExpression(String stringValue) {
		super(one(DataType.string(Preconditions.checkNotNull(stringValue, "stringValue must not be null").length(), true)), false);
		this.stringValue = stringValue;
	}

	public String getStringValue() { return stringValue; }

	@Override
	Object[] components() { return new Object[] {stringValue}; }
}
