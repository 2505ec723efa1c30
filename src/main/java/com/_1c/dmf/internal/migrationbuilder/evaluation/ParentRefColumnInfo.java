/*
 * Describes a parent reference column: a single reference type to the given table, with the REF_ID
 * kind.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeList;

public class ParentRefColumnInfo extends DataTypeColumnInfo {

	public static ParentRefColumnInfo parentRefColumn(String refTableName) {
		return new ParentRefColumnInfo(refTableName);
	}

	private ParentRefColumnInfo(String refTableName) {
		// The table name shapes the type list only; it is not kept in a field of its own.
		super(DataTypeList.typeList(DataType.refOne(refTableName)), DataTypeColumnKind.REF_ID);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ParentRefColumnInfo)) return false;

		ParentRefColumnInfo that = (ParentRefColumnInfo) o;

		// Compares the kind only, which is always REF_ID. Parent reference columns to different
		// tables are therefore equal and hash alike.
		return getDataTypeColumnKind() == that.getDataTypeColumnKind();

	}

	@Override
	public int hashCode() {
		return getDataTypeColumnKind() != null ? getDataTypeColumnKind().hashCode() : 0;
	}
}
