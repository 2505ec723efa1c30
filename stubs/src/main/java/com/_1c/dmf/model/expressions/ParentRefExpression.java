// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.rowsources.EntityReference;
import com.google.common.base.Preconditions;

/** The reference to the parent row of a child entity row. */
public final class ParentRefExpression extends Expression {
	private final EntityReference entityReference;

	public ParentRefExpression(EntityReference entityReference) {
		super(parentRefType(entityReference), false);
		this.entityReference = entityReference;
	}

	public EntityReference getEntityReference() { return entityReference; }

	@Override
	Object[] components() { return new Object[] {entityReference}; }

	private static DataTypeList parentRefType(EntityReference entityReference) {
		Preconditions.checkArgument(Preconditions.checkNotNull(entityReference, "entityReference must not be null")
			.getEntity().hasParent(), "entity %s has no parent", entityReference.getEntity());
		return one(DataType.refOne(entityReference.getEntity().getParent().getName()));
	}
}
