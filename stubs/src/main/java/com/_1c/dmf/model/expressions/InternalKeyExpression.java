// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.rowsources.EntityReference;
import com.google.common.base.Preconditions;

/** The internal key (binary(4)) of a child entity row. */
public final class InternalKeyExpression extends Expression {
	private final EntityReference entityReference;

	public InternalKeyExpression(EntityReference entityReference) {
		super(one(DataType.binary(4)), false);
		this.entityReference = Preconditions.checkNotNull(entityReference, "entityReference must not be null");
	}

	public EntityReference getEntityReference() { return entityReference; }

	@Override
	Object[] components() { return new Object[] {entityReference}; }
}
