// Stand-in for the unavailable 1C module com._1c.dmf.source (Java row sources); written from this project's callers.
package com._1c.dmf.source.columns;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Preconditions;

/** Factories of the column keys rows are read by. */
public final class Columns {
    private Columns() {
    }

    /** A named column of a fixed data or projection source. */
    public static Column<Object> column(String name) {
        return new Column<>("column", Preconditions.checkNotNull(name));
    }

    /** A result column of a SQL source, read as {@code javaType}. */
    public static <T> Column<T> sqlColumn(SqlIdentifier name, Class<T> javaType) {
        return new Column<>("sqlColumn", Preconditions.checkNotNull(name), Preconditions.checkNotNull(javaType));
    }

    /** A function of one part of a joined row. */
    public static JoinPartColumn joinPart(JoinPartColumn.Part part, Function<IRow, Object> function) {
        return new JoinPartColumn(part, function);
    }

    /** An open row set over sub-source {@code subSourceId} run with the given external values (may be null). */
    public static Column<IRowSet> subSource(UUID subSourceId, Map<UUID, Object> parameterValues) {
        return new Column<>("subSource", Preconditions.checkNotNull(subSourceId),
                Collections.unmodifiableMap(new HashMap<>(parameterValues)));
    }

    /** An outer value seen from inside a sub-source. */
    public static Column<Object> external(UUID id) {
        return new Column<>("external", Preconditions.checkNotNull(id));
    }

    /** The number of a row given by a row numerator. */
    public static Column<Integer> rowNumber() {
        return new Column<>("rowNumber");
    }
}
