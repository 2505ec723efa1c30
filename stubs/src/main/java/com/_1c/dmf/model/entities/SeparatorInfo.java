// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

import java.util.UUID;

/** A data separator of an entity; identity equality. Created by {@link Entity#addSeparator}. */
public final class SeparatorInfo {
    private final UUID separatorId;
    private final Attribute attribute;
    private final boolean independent;

    SeparatorInfo(UUID separatorId, Attribute attribute, boolean independent) {
        this.separatorId = separatorId;
        this.attribute = attribute;
        this.independent = independent;
    }

    public UUID getSeparatorId() { return separatorId; }
    public Attribute getAttribute() { return attribute; }
    public boolean isIndependent() { return independent; }
    @Override
    public String toString() { return "Separator(" + separatorId + ", " + attribute + ")"; }
}
