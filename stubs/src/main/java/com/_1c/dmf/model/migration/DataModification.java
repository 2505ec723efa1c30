// Stand-in for the unavailable 1C module com._1c.dmf.model.migration (migration model); written from this project's callers.
package com._1c.dmf.model.migration;

/** Data modification after the controls; not supported by the builder, so always empty. */
public final class DataModification {
    private static final DataModification EMPTY = new DataModification();

    private DataModification() {
    }

    public static DataModification dataModification() {
        return EMPTY;
    }

    @Override
    public String toString() {
        return "DataModification[]";
    }
}
