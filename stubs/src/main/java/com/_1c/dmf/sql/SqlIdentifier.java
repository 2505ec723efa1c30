// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql;

import com.google.common.base.Preconditions;

import java.io.Serializable;

/** Name of a table, column, index or parameter; {@link #toString()} is the bare name. */
public final class SqlIdentifier implements Serializable {

    private final String name;

    private SqlIdentifier(String name) {
        this.name = Preconditions.checkNotNull(name, "name must not be null");
    }

    public static SqlIdentifier name(String name) {
        return new SqlIdentifier(name);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof SqlIdentifier && name.equals(((SqlIdentifier) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
