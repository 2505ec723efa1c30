// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlNode;
import com._1c.dmf.sql.TableSource;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/** `left JOIN right ON condition`; a CROSS join has no condition. */
public final class JoinedTable extends TableSource implements SqlNode {

    /** Join kinds. */
    public enum JoinType { INNER, LEFT, CROSS }

    private final TableSource leftSource;
    private final JoinType joinType;
    private final TableSource rightSource;
    @Nullable
    private final SqlExpression joinCondition;

    JoinedTable(TableSource leftSource, JoinType joinType, TableSource rightSource, @Nullable SqlExpression joinCondition) {
        this.leftSource = Preconditions.checkNotNull(leftSource, "leftSource must not be null");
        this.joinType = Preconditions.checkNotNull(joinType, "joinType must not be null");
        this.rightSource = Preconditions.checkNotNull(rightSource, "rightSource must not be null");
        this.joinCondition = joinCondition;
    }

    public TableSource getLeftSource() {
        return leftSource;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    @Nullable
    public SqlExpression getJoinCondition() {
        return joinCondition;
    }

    @Override
    public List<Object> children() {
        return Arrays.asList(leftSource, rightSource, joinCondition);
    }

    @Override
    public Object withChildren(List<Object> c) {
        return new JoinedTable((TableSource) c.get(0), joinType, (TableSource) c.get(1), (SqlExpression) c.get(2));
    }

    @Override
    public String toString() {
        return "(" + leftSource + " " + joinType + " JOIN " + rightSource
                + (joinCondition == null ? "" : " ON " + joinCondition) + ")";
    }
}
