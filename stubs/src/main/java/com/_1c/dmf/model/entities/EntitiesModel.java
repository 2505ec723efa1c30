// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;

/** A model of entities (one database layout); identity equality. Built with {@link #addEntity}, {@link #setRefCode}. */
public final class EntitiesModel implements Iterable<Entity> {
    private final CompatibilityMode compatibilityMode;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Integer> refCodes = new LinkedHashMap<>();

    public EntitiesModel(CompatibilityMode compatibilityMode) {
        this.compatibilityMode = checkNotNull(compatibilityMode, "compatibilityMode must not be null");
    }

    /** Adds a top-level global entity; its name is also its ref table name. */
    public Entity addEntity(String name) { return add(name, null); }

    /** Adds a child entity (tabular section) of {@code parent}, which must already have its refSelf attribute. */
    public Entity addChildEntity(Entity parent, String name) {
        checkArgument(parent.getModel() == this, "parent %s belongs to another model", parent);
        checkArgument(parent.hasRefSelf(), "parent %s has no refSelf attribute", parent);
        return add(name, parent);
    }

    private Entity add(String name, @Nullable Entity parent) {
        checkNotNull(name, "name must not be null");
        checkArgument(entities.stream().noneMatch(e -> e.getName().equals(name) && e.getParent() == parent),
                "entity %s already exists", name);
        Entity entity = new Entity(this, name, parent);
        entities.add(entity);
        return entity;
    }

    /** Sets the integer code of a ref table (written into REF_TABLE_ID columns). */
    public EntitiesModel setRefCode(String refTableName, int code) {
        refCodes.put(checkNotNull(refTableName, "refTableName must not be null"), code);
        return this;
    }

    public CompatibilityMode getCompatibilityMode() { return compatibilityMode; }
    public Map<String, Integer> getRefCodeMap() { return Collections.unmodifiableMap(refCodes); }

    public int getRefCode(String refTableName) {
        Integer code = refCodes.get(refTableName);
        checkArgument(code != null, "no ref code for %s", refTableName);
        return code;
    }

    @Override
    public Iterator<Entity> iterator() { return Collections.unmodifiableList(entities).iterator(); }
    @Override
    public String toString() { return "EntitiesModel" + entities; }
}
