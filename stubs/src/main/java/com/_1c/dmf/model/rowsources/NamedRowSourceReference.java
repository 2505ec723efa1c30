// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.entities.DataTypeList;
import java.util.List;

/** Another use of a named row source; takes its name and columns from the definition. */
public final class NamedRowSourceReference extends NamedRowSource {
    private final NamedRowSourceDefinition definition;

    NamedRowSourceReference(NamedRowSourceDefinition definition) {
        super(definition.getName());
        this.definition = definition;
    }

    @Override
    public List<String> getColumns() { return definition.getColumns(); }
    @Override
    public DataTypeList getColumnTypes(String column) { return definition.getColumnTypes(column); }
    @Override
    public boolean isNullable(String column) { return definition.isNullable(column); }
    @Override
    public String toString() { return "NamedReference(" + getName() + ")"; }
}
