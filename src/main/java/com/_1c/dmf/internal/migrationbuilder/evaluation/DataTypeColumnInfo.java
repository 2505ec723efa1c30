/*
 * Abstract base that holds a column's type list and column kind. The constructor rejects null for
 * either one, so subclasses may rely on both getters returning non-null values.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.DataTypeList;
import com.google.common.base.Preconditions;

/**
 * Does not override equals or hashCode; each subclass defines its own equality.
 */
abstract public class DataTypeColumnInfo {

	private final DataTypeList types;
	private final DataTypeColumnKind dataTypeColumnKind;

	protected DataTypeColumnInfo(DataTypeList types, DataTypeColumnKind dataTypeColumnKind) {
		Preconditions.checkNotNull(types, "types must not be null");
		Preconditions.checkNotNull(dataTypeColumnKind, "dataTypeColumnKind must not be null");
		this.types = types;
		this.dataTypeColumnKind = dataTypeColumnKind;
	}

	public DataTypeList getTypes() {
		return types;
	}

	public DataTypeColumnKind getDataTypeColumnKind() {
		return dataTypeColumnKind;
	}
}
