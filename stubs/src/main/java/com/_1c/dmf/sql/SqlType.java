// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Arrays;

/** A DBMS column type: name plus numeric parameters (length, or precision and scale); -1 means MAX. */
public class SqlType implements Serializable {

    private final String name;
    private final int[] params;

    public SqlType(String name, int... params) {
        this.name = Preconditions.checkNotNull(name, "name must not be null");
        this.params = params.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SqlType that = (SqlType) o;
        return name.equals(that.name) && Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + Arrays.hashCode(params);
    }

    @Override
    public String toString() {
        if (params.length == 0) return name;
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < params.length; i++) {
            sb.append(i > 0 ? "," : "").append(params[i] == -1 ? "max" : String.valueOf(params[i]));
        }
        return sb.append(')').toString();
    }
}
