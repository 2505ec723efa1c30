// Stand-in for the unavailable 1C module com._1c.dmf.source (Java row sources); written from this project's callers.
package com._1c.dmf.source.columns;

import java.util.function.Function;

import com._1c.dmf.source.IRow;
import com.google.common.base.Preconditions;

/** The value of a function applied to the left or right part of a joined row. */
public final class JoinPartColumn extends Column<Object> {
    private static final long serialVersionUID = 1L;

    /** The side of a join. */
    public enum Part {
        LEFT, RIGHT
    }

    private final Part part;

    JoinPartColumn(Part part, Function<IRow, Object> function) {
        super("joinPart", Preconditions.checkNotNull(part), Preconditions.checkNotNull(function));
        this.part = part;
    }

    @Override
    public String toString() {
        return "joinPart[" + part + ", <function>]";
    }
}
