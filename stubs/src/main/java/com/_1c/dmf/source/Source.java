// Stand-in for the unavailable 1C module com._1c.dmf.source (Java row sources); written from this project's callers.
package com._1c.dmf.source;

import java.io.Serializable;
import java.util.List;

/** A tree of row sources run by the migration executor; {@code S} is the kind itself. Built by {@link Sources}. */
public abstract class Source<S extends Source<S>> implements Serializable {
    private static final long serialVersionUID = 1L;

    Source() {
    }

    /** The sources this one reads rows from, in a fixed order. */
    public abstract List<Source<?>> getSources();

    /** The same kind with the same data over new sources, given in the order of {@link #getSources()}. */
    public abstract S withSources(List<Source<?>> sources);
}
