// Stand-in for the unavailable 1C module com._1c.dmf.source (Java row sources); written from this project's callers.
package com._1c.dmf.source;

import java.util.List;
import java.util.function.Predicate;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/** Pairs of rows of two sources that satisfy a condition. */
public final class JoinedSources extends Source<JoinedSources> {
    private static final long serialVersionUID = 1L;

    /** INNER keeps matched pairs only; LEFT also keeps unmatched left rows. */
    public enum JoinType {
        INNER, LEFT
    }

    private final JoinType type;
    private final Source<?> left;
    private final Source<?> right;
    private final Predicate<IRow> condition;

    JoinedSources(JoinType type, Source<?> left, Source<?> right, Predicate<IRow> condition) {
        this.type = Preconditions.checkNotNull(type, "type must not be null");
        this.left = Preconditions.checkNotNull(left, "left must not be null");
        this.right = Preconditions.checkNotNull(right, "right must not be null");
        this.condition = Preconditions.checkNotNull(condition, "condition must not be null");
    }

    @Override
    public List<Source<?>> getSources() {
        return ImmutableList.of(left, right);
    }

    @Override
    public JoinedSources withSources(List<Source<?>> sources) {
        Preconditions.checkArgument(sources.size() == 2, "a join has two sources");
        return new JoinedSources(type, sources.get(0), sources.get(1), condition);
    }

    @Override
    public String toString() {
        return "join(" + type + ", " + left + ", " + right + ", <condition>)";
    }
}
