// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

/** Extension zone of a non-global entity. */
public final class ExtZone {
    private final long localityId;

    public ExtZone(long localityId) {
        this.localityId = localityId;
    }

    public long getLocalityId() { return localityId; }
    @Override
    public String toString() { return "ExtZone(" + localityId + ")"; }
}
