// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.model.expressions.BooleanExpression;

/** Join of two row sources on a condition. */
public final class JoinRowSource extends RowSource {
    /** Join kinds. */
    public enum JoinType { INNER, LEFT }

    private final JoinType joinType;
    private final RowSource left;
    private final RowSource right;
    private final BooleanExpression condition;

    JoinRowSource(JoinType joinType, RowSource left, RowSource right, BooleanExpression condition) {
        this.joinType = checkNotNull(joinType, "joinType must not be null");
        this.left = checkNotNull(left, "left must not be null");
        this.right = checkNotNull(right, "right must not be null");
        this.condition = checkNotNull(condition, "condition must not be null");
    }

    public JoinType getJoinType() { return joinType; }
    public RowSource getLeft() { return left; }
    public RowSource getRight() { return right; }
    public BooleanExpression getCondition() { return condition; }
    @Override
    public String toString() { return "Join(" + joinType + ", " + left + ", " + right + " ON " + condition + ")"; }
}
