// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.Expression;
import java.util.Objects;

/**
 * The row of {@code entity} that a reference expression points to. Value equality (same entity, equal expression):
 * equal references share one join.
 */
public final class EntityReferenceByPoint extends EntityReference {
    private final Expression referenceExpression;

    EntityReferenceByPoint(Expression referenceExpression, Entity entity) {
        super(entity);
        checkArgument(entity.hasRefSelf(), "entity %s has no refSelf attribute", entity);
        this.referenceExpression = checkNotNull(referenceExpression, "referenceExpression must not be null");
    }

    public Expression getReferenceExpression() { return referenceExpression; }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityReferenceByPoint && ((EntityReferenceByPoint) o).getEntity() == getEntity()
                && ((EntityReferenceByPoint) o).referenceExpression.equals(referenceExpression);
    }

    @Override
    public int hashCode() { return Objects.hash(System.identityHashCode(getEntity()), referenceExpression); }
    @Override
    public String toString() { return "Reference(" + getEntity() + " by " + referenceExpression + ")"; }
}
