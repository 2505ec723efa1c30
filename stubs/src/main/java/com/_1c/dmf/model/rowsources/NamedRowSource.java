// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import static com.google.common.base.Preconditions.checkNotNull;

/** A row source materialised once under a name (a temporary table). */
public abstract class NamedRowSource extends RowSourceWithColumns {
    private final String name;

    NamedRowSource(String name) {
        this.name = checkNotNull(name, "name must not be null");
    }

    public String getName() { return name; }
}
