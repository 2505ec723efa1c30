// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.types.postgresql;

import com._1c.dmf.sql.SqlType;

/** PostgreSQL column types (with the 1C mchar/mvarchar extension types). */
public final class PostgresqlTypes {

    private PostgresqlTypes() {
    }

    public static SqlType boolean_() {
        return new SqlType("boolean");
    }

    /** {@code plainStorage}: the column uses STORAGE PLAIN (no compression/TOAST). */
    public static SqlType bytea(boolean plainStorage) {
        return new SqlType(plainStorage ? "bytea storage plain" : "bytea");
    }

    public static SqlType int4() {
        return new SqlType("int4");
    }

    public static SqlType serial4() {
        return new SqlType("serial4");
    }

    public static SqlType bigInteger() {
        return new SqlType("int8");
    }

    public static SqlType bit(int length) {
        return new SqlType("bit", length);
    }

    public static SqlType real() {
        return new SqlType("real");
    }

    /** Unconstrained numeric. */
    public static SqlType numeric() {
        return new SqlType("numeric");
    }

    public static SqlType numeric(int precision, int scale) {
        return new SqlType("numeric", precision, scale);
    }

    /** Unbounded mvarchar. */
    public static SqlType mvarchar() {
        return new SqlType("mvarchar");
    }

    public static SqlType mvarchar(int length) {
        return new SqlType("mvarchar", length);
    }

    public static SqlType mchar(int length) {
        return new SqlType("mchar", length);
    }

    public static SqlType timestamp() {
        return new SqlType("timestamp");
    }
}
