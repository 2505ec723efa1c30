// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import static com.google.common.base.Preconditions.checkArgument;

import java.util.List;

/** Several row sources read together (cross product); their separators must not intersect. */
public final class MultiRowSource extends RowSource {
    private final List<RowSource> rowSources;

    MultiRowSource(List<RowSource> rowSources) {
        checkArgument(!rowSources.isEmpty(), "rowSources must not be empty");
        this.rowSources = rowSources;
    }

    public List<RowSource> getRowSources() { return rowSources; }
    @Override
    public String toString() { return "Multi" + rowSources; }
}
