// Stand-in for the unavailable 1C module com._1c.dmf.sqlframework (database access and SQL visitors); written from this project's callers.
package com._1c.dmf.sqlframework.visitor;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlNode;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.SelectOperator;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Rebuilds SQL trees. Every child goes through the overridable {@code visit} overloads, so subclasses can replace
 * nodes at any depth. Copy-on-write: a node whose children all come back unchanged is returned as it is (nodes are
 * immutable). Table sources are memoized by identity, so a source and the column references to it map to the same
 * result. Nodes of unknown classes are returned as they are.
 */
public class CloneSqlVisitor {

    private final Map<TableSource, TableSource> tableSources = new IdentityHashMap<>();

    @Nullable
    public SqlExpression visit(@Nullable SqlExpression sqlExpression) {
        return sqlExpression instanceof SqlNode ? (SqlExpression) rebuild((SqlNode) sqlExpression) : sqlExpression;
    }

    @Nullable
    public TableSource visit(@Nullable TableSource tableSource) {
        if (!(tableSource instanceof SqlNode)) {
            return tableSource;
        }
        TableSource result = tableSources.get(tableSource);
        if (result == null) {
            result = (TableSource) rebuild((SqlNode) tableSource);
            tableSources.put(tableSource, result);
        }
        return result;
    }

    @Nullable
    public SelectOperator visit(@Nullable SelectOperator select) {
        return select == null ? null : (SelectOperator) rebuild(select);
    }

    @Nullable
    public SqlType visit(@Nullable SqlType sqlType) {
        return sqlType;
    }

    private Object rebuild(SqlNode node) {
        List<Object> children = node.children();
        List<Object> visited = visitAll(children);
        return visited == children ? node : node.withChildren(visited);
    }

    /** Returns {@code values} itself if no element changed. */
    private List<Object> visitAll(List<?> values) {
        List<Object> result = new ArrayList<>(values.size());
        boolean changed = false;
        for (Object value : values) {
            Object visited = visitChild(value);
            changed |= visited != value;
            result.add(visited);
        }
        @SuppressWarnings("unchecked")
        List<Object> same = (List<Object>) values;
        return changed ? Collections.unmodifiableList(result) : same;
    }

    @Nullable
    private Object visitChild(@Nullable Object child) {
        if (child instanceof SqlExpression) return visit((SqlExpression) child);
        if (child instanceof TableSource) return visit((TableSource) child);
        if (child instanceof SelectOperator) return visit((SelectOperator) child);
        if (child instanceof SqlType) return visit((SqlType) child);
        if (child instanceof SqlNode) return rebuild((SqlNode) child);
        if (child instanceof Collection) {
            List<?> values = new ArrayList<>((Collection<?>) child);
            List<Object> visited = visitAll(values);
            if (visited == values) return child;
            return child instanceof Set ? ImmutableSet.copyOf(visited) : visited;
        }
        return child;
    }
}
