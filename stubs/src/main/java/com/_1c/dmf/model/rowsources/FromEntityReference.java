// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.entities.Entity;

/** The rows of an entity's table; each instance is a distinct alias (identity equality). */
public final class FromEntityReference extends EntityReference {
    FromEntityReference(Entity entity) {
        super(entity);
    }

    @Override
    public String toString() { return "FromEntity(" + getEntity() + ")"; }
}
