/*
 * Describes a column whose type list is taken from a model attribute and tagged with a column
 * kind. Instances are made only through attributeColumn. Two instances are equal when their kind
 * and attribute match.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.Attribute;
import com.google.common.base.Preconditions;

public class AttributeColumnInfo extends DataTypeColumnInfo {

	private final Attribute attribute;

	public static AttributeColumnInfo attributeColumn(Attribute attribute, DataTypeColumnKind dataTypeColumnKind) {
		return new AttributeColumnInfo(attribute, dataTypeColumnKind);
	}

	private AttributeColumnInfo(Attribute attribute, DataTypeColumnKind dataTypeColumnKind) {
		super(attribute.getTypes(), dataTypeColumnKind);
		Preconditions.checkNotNull(attribute, "attribute must not be null");
		this.attribute = attribute;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AttributeColumnInfo)) return false;

		AttributeColumnInfo that = (AttributeColumnInfo) o;

		// The type list is not compared because it comes from the attribute itself. Two infos for
		// the same attribute but different kinds differ.
		if (getDataTypeColumnKind() != that.getDataTypeColumnKind()) return false;
		return getAttribute() != null ? getAttribute().equals(that.getAttribute()) : that.getAttribute() == null;

	}

	@Override
	public int hashCode() {
		// Combines the same two parts that equals compares, so equal instances hash alike.
		int result = getDataTypeColumnKind() != null ? getDataTypeColumnKind().hashCode() : 0;
		result = 31 * result + (getAttribute() != null ? getAttribute().hashCode() : 0);
		return result;
	}
}
