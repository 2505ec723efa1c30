// Stand-in for the unavailable 1C module com._1c.dmf.model.changes (changes model); written from this project's callers.
package com._1c.dmf.model.changes;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** Fills a target entity from a row source: one expression per mapped target attribute. */
public final class Migration {
    private final Entity entity;
    private final RowSource rowSource;
    private final Map<Attribute, Expression> attributeExpressions = new LinkedHashMap<>();
    @Nullable private BooleanExpression filter;
    @Nullable private Expression parentReferenceExpression;

    public Migration(Entity targetEntity, RowSource rowSource) {
        this.entity = checkNotNull(targetEntity, "targetEntity must not be null");
        this.rowSource = checkNotNull(rowSource, "rowSource must not be null");
    }

    /** Maps an attribute of the target entity to the expression that computes it. */
    public Migration map(Attribute targetAttribute, Expression expression) {
        checkArgument(targetAttribute.getEntity() == entity, "%s is not an attribute of %s", targetAttribute, entity);
        attributeExpressions.put(targetAttribute, checkNotNull(expression, "expression must not be null"));
        return this;
    }

    public Migration withFilter(BooleanExpression filter) {
        this.filter = checkNotNull(filter, "filter must not be null");
        return this;
    }

    /** The reference to the parent row, for a child target entity. */
    public Migration withParentReference(Expression parentReferenceExpression) {
        checkArgument(entity.hasParent(), "entity %s has no parent", entity);
        this.parentReferenceExpression = checkNotNull(parentReferenceExpression, "expression must not be null");
        return this;
    }

    /** The target entity. */
    public Entity getEntity() { return entity; }
    public RowSource getRowSource() { return rowSource; }
    @Nullable public BooleanExpression getFilter() { return filter; }
    @Nullable public Expression getParentReferenceExpression() { return parentReferenceExpression; }

    /** The expression for a target attribute, or null when it is not mapped. */
    @Nullable
    public Expression getAttributeExpression(Attribute targetAttribute) {
        return attributeExpressions.get(targetAttribute);
    }

    @Override
    public String toString() { return "Migration(" + entity + " <- " + rowSource + ")"; }
}
