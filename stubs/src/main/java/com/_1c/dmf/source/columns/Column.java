// Stand-in for the unavailable 1C module com._1c.dmf.source (Java row sources); written from this project's callers.
package com._1c.dmf.source.columns;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import com.google.common.base.Preconditions;

/** A key a row is asked for a value of type {@code T}; a value object, equal by class, kind and arguments. */
public class Column<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String kind;
    private final List<Object> arguments;

    Column(String kind, Object... arguments) {
        this.kind = Preconditions.checkNotNull(kind);
        this.arguments = Arrays.asList(arguments.clone());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Column<?> other = (Column<?>) o;
        return kind.equals(other.kind) && arguments.equals(other.arguments);
    }

    @Override
    public int hashCode() {
        return 31 * kind.hashCode() + arguments.hashCode();
    }

    @Override
    public String toString() {
        return kind + arguments;
    }
}
