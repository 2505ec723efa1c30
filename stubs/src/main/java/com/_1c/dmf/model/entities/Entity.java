// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;

/**
 * An entity (one table) of an {@link EntitiesModel}; identity equality, toString() is the name.
 * Global unless {@link #setExtZone} is called. Created by {@link EntitiesModel#addEntity}.
 */
public final class Entity {
    private final EntitiesModel model;
    private final String name;
    @Nullable private final Entity parent;
    @Nullable private ExtZone extZone;
    @Nullable private Attribute refSelf;
    private final List<Attribute> attributes = new ArrayList<>();
    private final List<Index> indexes = new ArrayList<>();
    private final List<SeparatorInfo> separators = new ArrayList<>();

    Entity(EntitiesModel model, String name, @Nullable Entity parent) {
        this.model = model;
        this.name = name;
        this.parent = parent;
    }

    public Attribute addAttribute(String name, DataTypeList types, boolean nullable) {
        return add(new Attribute(this, name, types, nullable, false));
    }

    /** Adds the reference-to-self attribute: type refOne(getName()), not nullable. */
    public Attribute addRefSelf(String name) {
        checkState(refSelf == null, "entity %s already has a refSelf attribute", this);
        refSelf = add(new Attribute(this, name, DataTypeList.typeList(DataType.refOne(this.name)), false, true));
        return refSelf;
    }

    private Attribute add(Attribute attribute) {
        checkArgument(attributes.stream().noneMatch(a -> a.getName().equals(attribute.getName())),
                "attribute %s already exists in %s", attribute.getName(), this);
        attributes.add(attribute);
        return attribute;
    }

    /** Adds an index over own attributes (a child entity may also list its parent's refSelf). */
    public Index addIndex(String name, boolean unique, boolean clustered, boolean key, Attribute... attributes) {
        for (Attribute a : attributes) {
            checkArgument(a.getEntity() == this || (parent != null && a == parent.getRefSelf()),
                    "attribute %s cannot be used in an index of %s", a, this);
        }
        Index index = new Index(this, checkNotNull(name), unique, clustered, key, ImmutableList.copyOf(attributes));
        indexes.add(index);
        return index;
    }

    /** Adds a data separator over an own attribute. */
    public SeparatorInfo addSeparator(UUID separatorId, Attribute attribute, boolean independent) {
        checkArgument(attribute.getEntity() == this, "separator attribute %s is not an attribute of %s", attribute, this);
        SeparatorInfo separator = new SeparatorInfo(checkNotNull(separatorId), attribute, independent);
        separators.add(separator);
        return separator;
    }

    /** Makes this entity non-global, placed in the given extension zone. */
    public Entity setExtZone(ExtZone extZone) {
        this.extZone = checkNotNull(extZone, "extZone must not be null");
        return this;
    }

    public String getName() { return name; }
    public EntitiesModel getModel() { return model; }
    public boolean isGlobal() { return extZone == null; }
    @Nullable public ExtZone getExtZone() { return extZone; }
    public boolean hasParent() { return parent != null; }
    @Nullable public Entity getParent() { return parent; }
    public List<Attribute> getAttributes() { return Collections.unmodifiableList(attributes); }
    public List<Index> getIndexes() { return Collections.unmodifiableList(indexes); }
    public List<SeparatorInfo> getSeparators() { return Collections.unmodifiableList(separators); }

    /** The independent separators, as the same instances as in {@link #getSeparators()}. */
    public List<SeparatorInfo> getIndependentSeparators() {
        return separators.stream().filter(SeparatorInfo::isIndependent).collect(ImmutableList.toImmutableList());
    }

    public boolean hasRefSelf() { return refSelf != null; }
    @Nullable public Attribute getRefSelf() { return refSelf; }
    @Override
    public String toString() { return name; }
}
