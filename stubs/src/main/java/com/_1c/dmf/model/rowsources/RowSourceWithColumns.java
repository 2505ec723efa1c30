// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.entities.DataTypeList;
import java.util.List;

/** A row source with named columns. */
public abstract class RowSourceWithColumns extends RowSource {
    RowSourceWithColumns() {
    }

    public abstract List<String> getColumns();

    /** Types of a column; throws for an unknown column. */
    public abstract DataTypeList getColumnTypes(String column);

    public abstract boolean isNullable(String column);
}
