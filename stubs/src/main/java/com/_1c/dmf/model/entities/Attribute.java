// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

import static com.google.common.base.Preconditions.checkNotNull;

/** An attribute (column group) of an entity; identity equality. Created by {@link Entity#addAttribute}. */
public final class Attribute {
    private final Entity entity;
    private final String name;
    private final DataTypeList types;
    private final boolean nullable;
    private final boolean refSelf;

    Attribute(Entity entity, String name, DataTypeList types, boolean nullable, boolean refSelf) {
        this.entity = entity;
        this.name = checkNotNull(name, "name must not be null");
        this.types = checkNotNull(types, "types must not be null");
        this.nullable = nullable;
        this.refSelf = refSelf;
    }

    public Entity getEntity() { return entity; }
    public String getName() { return name; }
    public DataTypeList getTypes() { return types; }
    public boolean isNullable() { return nullable; }
    public boolean isRefSelf() { return refSelf; }
    @Override
    public String toString() { return entity + "." + name; }
}
