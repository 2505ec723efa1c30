/*
 * Describes the internal key column: a single 4-byte binary type with the BINARY kind.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeList;

public class InternalKeyColumnInfo extends DataTypeColumnInfo {

	/**
	 * Shared single instance; the private constructor and the factory method return only this one.
	 */
	private static final InternalKeyColumnInfo INSTANCE = new InternalKeyColumnInfo();

	public static InternalKeyColumnInfo internalKeyColumn() {
		return INSTANCE;
	}

	private InternalKeyColumnInfo() {
		super(DataTypeList.typeList(DataType.binary(4)), DataTypeColumnKind.BINARY);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof InternalKeyColumnInfo)) return false;

		InternalKeyColumnInfo that = (InternalKeyColumnInfo) o;

		// Compares the kind only, which is always BINARY, so any two instances are equal.
		return getDataTypeColumnKind() == that.getDataTypeColumnKind();
	}

	@Override
	public int hashCode() {
		// The kind is set in the constructor and never null, so the zero branch does not occur.
		return getDataTypeColumnKind() != null ? getDataTypeColumnKind().hashCode() : 0;
	}
}
