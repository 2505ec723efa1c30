// Stand-in for the unavailable 1C module com._1c.dmf.model.migration (migration model); written from this project's callers.
package com._1c.dmf.model.migration;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

/** The indexes created after the data transfer. */
public final class IndexCreation {
    private final Set<NewIndex> newIndexes;

    private IndexCreation(Set<NewIndex> newIndexes) {
        this.newIndexes = ImmutableSet.copyOf(newIndexes);
    }

    public static IndexCreation indexCreation(Set<NewIndex> newIndexes) {
        return new IndexCreation(newIndexes);
    }

    public Set<NewIndex> getNewIndexes() {
        return newIndexes;
    }

    @Override
    public String toString() {
        return "IndexCreation" + newIndexes;
    }
}
