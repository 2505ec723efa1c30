// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** A string padded on the left (or cut from the left) to exactly {@code length} characters. */
public final class PadStartExpression extends Expression {
	private final Expression stringExpression;
	private final int length;
	private final char padChar;

	public PadStartExpression(Expression stringExpression, int length, char padChar) {
		super(one(DataType.string(length, false)),
			Preconditions.checkNotNull(stringExpression, "stringExpression must not be null").isNullable());
		Preconditions.checkArgument(length > 0, "length must be positive");
		this.stringExpression = stringExpression;
		this.length = length;
		this.padChar = padChar;
	}

	public Expression getStringExpression() { return stringExpression; }
	public int getLength() { return length; }
	public char getPadChar() { return padChar; }

	@Override
	Object[] components() { return new Object[] {stringExpression, length, padChar}; }
}
