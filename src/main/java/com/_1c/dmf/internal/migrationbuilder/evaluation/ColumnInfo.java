/*
 * Describes a named column with its type list and column kind. Instances are made only through
 * column, and the constructor rejects a null name, type list or kind.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.DataTypeList;
import com.google.common.base.Preconditions;

public class ColumnInfo extends DataTypeColumnInfo {

	private final String columnName;

	public static ColumnInfo column(String columnName, DataTypeList types, DataTypeColumnKind dataTypeColumnKind) {
		return new ColumnInfo(columnName, types, dataTypeColumnKind);
	}

	private ColumnInfo(String columnName, DataTypeList types, DataTypeColumnKind dataTypeColumnKind) {
		super(types, dataTypeColumnKind);
		Preconditions.checkNotNull(columnName, "columnName must not be null");
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ColumnInfo)) return false;

		ColumnInfo that = (ColumnInfo) o;

		// Equality uses the name and kind only. Two infos with the same name and kind but
		// different type lists are equal and hash alike.
		if (!getColumnName().equals(that.getColumnName())) return false;
		return getDataTypeColumnKind() == that.getDataTypeColumnKind();

	}

	@Override
	public int hashCode() {
		// No null guards are needed, because the constructors reject a null name and a null kind.
		int result = getColumnName().hashCode();
		result = 31 * result + getDataTypeColumnKind().hashCode();
		return result;
	}
}
