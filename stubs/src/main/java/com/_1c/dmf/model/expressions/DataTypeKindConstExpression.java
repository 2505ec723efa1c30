// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com.google.common.base.Preconditions;

/** A type kind constant (the value of a TYPE column); its types are [UNDEFINED], which map to a TYPE column. */
public final class DataTypeKindConstExpression extends ConstExpression {
	private final DataTypeKind dataTypeKind;

	public DataTypeKindConstExpression(DataTypeKind dataTypeKind) {
		super(one(DataType.undefined()), false);
		this.dataTypeKind = Preconditions.checkNotNull(dataTypeKind, "dataTypeKind must not be null");
	}

	public DataTypeKind getDataTypeKind() { return dataTypeKind; }

	@Override
	Object[] components() { return new Object[] {dataTypeKind}; }
}
