// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

import java.util.List;

/** An index of an entity; identity equality. Created by {@link Entity#addIndex}. */
public final class Index {
    private final Entity entity;
    private final String name;
    private final boolean unique;
    private final boolean clustered;
    private final boolean key;
    private final List<Attribute> attributes;

    Index(Entity entity, String name, boolean unique, boolean clustered, boolean key, List<Attribute> attributes) {
        this.entity = entity;
        this.name = name;
        this.unique = unique;
        this.clustered = clustered;
        this.key = key;
        this.attributes = attributes;
    }

    public Entity getEntity() { return entity; }
    public String getName() { return name; }
    public List<Attribute> getAttributes() { return attributes; }
    public boolean isUnique() { return unique; }
    public boolean isClustered() { return clustered; }
    public boolean isKey() { return key; }
    @Override
    public String toString() { return entity + "." + name + attributes; }
}
