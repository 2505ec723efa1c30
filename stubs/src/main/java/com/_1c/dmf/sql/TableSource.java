// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql;

import java.io.Serializable;

/** Base of table sources (FROM items); equality is identity, so self-joined references stay distinct. */
public abstract class TableSource implements Serializable {

    protected TableSource() {
    }
}
