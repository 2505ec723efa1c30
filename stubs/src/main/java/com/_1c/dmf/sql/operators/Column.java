// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

/** A table column: name and definition. */
public final class Column implements Serializable {

    private final SqlIdentifier name;
    private final ColumnDefinition definition;

    Column(SqlIdentifier name, ColumnDefinition definition) {
        this.name = Preconditions.checkNotNull(name, "name must not be null");
        this.definition = Preconditions.checkNotNull(definition, "definition must not be null");
    }

    public SqlIdentifier getName() {
        return name;
    }

    public ColumnDefinition getDefinition() {
        return definition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Column)) return false;
        Column that = (Column) o;
        return name.equals(that.name) && definition.equals(that.definition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, definition);
    }

    @Override
    public String toString() {
        return name + " " + definition;
    }
}
