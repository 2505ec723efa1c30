// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.model.entities.DataTypeList;
import java.util.List;

/** Defines a named row source; every definition of one name must wrap the same inner row source instance. */
public final class NamedRowSourceDefinition extends NamedRowSource {
    private final RowSourceWithColumns rowSource;

    NamedRowSourceDefinition(String name, RowSourceWithColumns rowSource) {
        super(name);
        this.rowSource = checkNotNull(rowSource, "rowSource must not be null");
    }

    public RowSourceWithColumns getRowSource() { return rowSource; }
    @Override
    public List<String> getColumns() { return rowSource.getColumns(); }
    @Override
    public DataTypeList getColumnTypes(String column) { return rowSource.getColumnTypes(column); }
    @Override
    public boolean isNullable(String column) { return rowSource.isNullable(column); }
    @Override
    public String toString() { return "Named(" + getName() + ", " + rowSource + ")"; }
}
