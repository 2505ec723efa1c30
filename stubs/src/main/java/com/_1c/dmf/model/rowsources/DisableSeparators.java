// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Set;
import java.util.UUID;

/** A row source with some data separators switched off. */
public final class DisableSeparators extends RowSource {
    private final RowSource rowSource;
    private final Set<UUID> disabledSeparatorIds;

    DisableSeparators(RowSource rowSource, Set<UUID> disabledSeparatorIds) {
        this.rowSource = checkNotNull(rowSource, "rowSource must not be null");
        this.disabledSeparatorIds = disabledSeparatorIds;
    }

    public RowSource getRowSource() { return rowSource; }
    public Set<UUID> getDisabledSeparatorIds() { return disabledSeparatorIds; }
    @Override
    public String toString() { return "DisableSeparators(" + rowSource + ", " + disabledSeparatorIds + ")"; }
}
