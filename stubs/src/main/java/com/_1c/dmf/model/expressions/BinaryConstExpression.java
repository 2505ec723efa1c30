// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** A binary constant of fixed length. */
public final class BinaryConstExpression extends ConstExpression {
	private final byte[] binaryValue;

	public BinaryConstExpression(byte[] binaryValue) {
		super(one(DataType.binary(Preconditions.checkNotNull(binaryValue, "binaryValue must not be null").length)), false);
		this.binaryValue = binaryValue.clone();
	}

	public byte[] getBinaryValue() { return binaryValue.clone(); }

	@Override
	Object[] components() { return new Object[] {binaryValue}; }
}
