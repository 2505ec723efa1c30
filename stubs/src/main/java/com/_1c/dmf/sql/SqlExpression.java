// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql;

import java.io.Serializable;

/** Base of SQL expression nodes; library nodes have structural equality, subclasses may add their own. */
public abstract class SqlExpression implements Serializable {

    protected SqlExpression() {
    }
}
