// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.model.entities.Entity;

/** A row source over the rows of one entity. */
public abstract class EntityReference extends RowSource {
    private final Entity entity;

    EntityReference(Entity entity) {
        this.entity = checkNotNull(entity, "entity must not be null");
    }

    public Entity getEntity() { return entity; }
}
