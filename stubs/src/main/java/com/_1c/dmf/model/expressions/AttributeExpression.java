// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.rowsources.EntityReference;
import com.google.common.base.Preconditions;

/** The value of an attribute of the entity row referenced by a row source; types and nullability of the attribute. */
public final class AttributeExpression extends Expression {
	private final EntityReference entityReference;
	private final Attribute attribute;

	public AttributeExpression(EntityReference entityReference, Attribute attribute) {
		super(Preconditions.checkNotNull(attribute, "attribute must not be null").getTypes(), attribute.isNullable());
		this.entityReference = Preconditions.checkNotNull(entityReference, "entityReference must not be null");
		this.attribute = attribute;
	}

	public EntityReference getEntityReference() { return entityReference; }
	public Attribute getAttribute() { return attribute; }

	@Override
	Object[] components() { return new Object[] {entityReference, attribute}; }
}
