// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/** A value-producing model expression: its possible types and whether it may be NULL. Value equality. */
public abstract class Expression implements Serializable {
	private final DataTypeList types;
	private final boolean nullable;

	Expression(DataTypeList types, boolean nullable) {
		this.types = Preconditions.checkNotNull(types, "types must not be null");
		this.nullable = nullable;
	}

	public DataTypeList getTypes() { return types; }
	public boolean isNullable() { return nullable; }

	/** Children and values that identify the expression besides its types (for equals/hashCode/toString). */
	abstract Object[] components();

	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		Expression other = (Expression)o;
		return nullable == other.nullable && types.equals(other.types)
			&& Arrays.deepEquals(components(), other.components());
	}

	@Override
	public final int hashCode() { return Objects.hash(getClass(), types, nullable, Arrays.deepHashCode(components())); }

	@Override
	public String toString() {
		String s = Arrays.deepToString(components());
		return getClass().getSimpleName() + "(" + s.substring(1, s.length() - 1) + ")";
	}

	static DataTypeList one(DataType type) { return DataTypeList.typeList(type); }

	/** Union of two type lists; two different REF types give REF ANY, other kinds keep the first list's type. */
	static DataTypeList union(DataTypeList a, DataTypeList b) {
		if (a.equals(b))
			return a;
		Map<DataTypeKind, DataType> byKind = new EnumMap<>(DataTypeKind.class);
		for (DataTypeList list : Arrays.asList(a, b))
			for (DataType type : list)
				byKind.merge(type.getKind(), type,
					(x, y) -> x.equals(y) || x.getKind() != DataTypeKind.REF ? x : DataType.refAny());
		return DataTypeList.typeList(byKind.values().toArray(new DataType[0]));
	}
}
