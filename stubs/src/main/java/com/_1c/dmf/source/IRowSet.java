// Stand-in for the unavailable 1C module com._1c.dmf.source (Java row sources); written from this project's callers.
package com._1c.dmf.source;

/** An open cursor over rows; the caller closes it. */
public interface IRowSet extends AutoCloseable {
    /** Moves to the next row; false when there is none. */
    boolean next();

    IRow getRow();

    @Override
    void close();
}
