// Stand-in for the unavailable 1C module com._1c.dmf.source (Java row sources); written from this project's callers.
package com._1c.dmf.source;

import com._1c.dmf.source.columns.Column;
import com._1c.dmf.source.columns.Columns;

/** A row of a source: answers the values of column keys. */
public interface IRow {
    <T> T getObject(Column<T> column);

    /** The value of a named column, same as {@code getObject(Columns.column(columnName))}. */
    default Object getObject(String columnName) {
        return getObject(Columns.column(columnName));
    }
}
