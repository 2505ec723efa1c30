// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

/** A source of rows (an "alias" in a migration or query); identity equality unless stated. Built by {@link RowSources}. */
public abstract class RowSource {
    RowSource() {
    }
}
