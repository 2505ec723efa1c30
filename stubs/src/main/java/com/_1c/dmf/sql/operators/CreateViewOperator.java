// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** `CREATE VIEW name (columns) AS select`. */
public final class CreateViewOperator implements Serializable {

    private final String name;
    private final List<SqlIdentifier> columns;
    private final SelectOperator select;

    CreateViewOperator(String name, List<SqlIdentifier> columns, SelectOperator select) {
        this.name = Preconditions.checkNotNull(name, "name must not be null");
        this.columns = ImmutableList.copyOf(columns);
        this.select = Preconditions.checkNotNull(select, "select must not be null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CreateViewOperator)) return false;
        CreateViewOperator that = (CreateViewOperator) o;
        return name.equals(that.name) && columns.equals(that.columns) && select.equals(that.select);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, select);
    }

    @Override
    public String toString() {
        return "CREATE VIEW " + name + " (" + Joiner.on(", ").join(columns) + ") AS " + select;
    }
}
