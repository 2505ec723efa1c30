// Stand-in for the unavailable 1C module com._1c.dmf.sourceframework.visitor (row source visitors); written from this project's callers.
package com._1c.dmf.sourceframework.visitor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com._1c.dmf.source.Source;
import com._1c.dmf.source.Sources;
import com._1c.dmf.source.SqlSource;
import com._1c.dmf.sql.operators.SelectOperator;
import com._1c.dmf.sqlframework.visitor.CloneSqlVisitor;
import com.google.common.base.Preconditions;

/**
 * Copies a source tree, cloning the select of every SQL source with the one SQL visitor given; the Java parts are kept.
 * Copy-on-write: a source whose selects all come back unchanged is returned as it is.
 */
public class CloneSqlSourceVisitor {
    private final CloneSqlVisitor sqlVisitor;

    public CloneSqlSourceVisitor(CloneSqlVisitor sqlVisitor) {
        this.sqlVisitor = Preconditions.checkNotNull(sqlVisitor, "sqlVisitor must not be null");
    }

    @Nullable
    public Source<?> visit(@Nullable Source<?> source) {
        if (source == null) {
            return null;
        }
        if (source instanceof SqlSource) {
            SqlSource sqlSource = (SqlSource) source;
            SelectOperator select = sqlVisitor.visit(sqlSource.getSelect());
            return select == sqlSource.getSelect() ? source : Sources.sqlSource(select, sqlSource.getParams());
        }
        List<Source<?>> children = source.getSources();
        List<Source<?>> visited = new ArrayList<>(children.size());
        boolean changed = false;
        for (Source<?> child : children) {
            Source<?> visitedChild = visit(child);
            visited.add(visitedChild);
            changed |= visitedChild != child;
        }
        if (!changed) {
            return source;
        }
        return source.withSources(visited);
    }
}
