// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql;

import java.util.List;

/** A library node whose children the visitors walk; {@link #withChildren} rebuilds it from children in the same order. */
public interface SqlNode {

    List<Object> children();

    Object withChildren(List<Object> children);
}
