// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlNode;
import com._1c.dmf.sql.TableSource;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/** `SELECT selectList FROM from [WHERE ..] [GROUP BY ..] [HAVING ..]`; structural equality. */
public final class SelectOperator implements SqlNode, Serializable {

    private final List<ColumnAssignment> selectList;
    private final TableSource from;
    @Nullable
    private final SqlExpression where;
    private final List<SqlExpression> groupBy;
    @Nullable
    private final SqlExpression having;

    SelectOperator(List<ColumnAssignment> selectList, TableSource from, @Nullable SqlExpression where,
            List<SqlExpression> groupBy, @Nullable SqlExpression having) {
        this.selectList = ImmutableList.copyOf(selectList);
        this.from = Preconditions.checkNotNull(from, "from must not be null");
        this.where = where;
        this.groupBy = ImmutableList.copyOf(groupBy);
        this.having = having;
    }

    public List<ColumnAssignment> getSelectList() {
        return selectList;
    }

    @Override
    public List<Object> children() {
        return Arrays.asList(selectList, from, where, groupBy, having);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object withChildren(List<Object> c) {
        return new SelectOperator((List<ColumnAssignment>) c.get(0), (TableSource) c.get(1), (SqlExpression) c.get(2),
                (List<SqlExpression>) c.get(3), (SqlExpression) c.get(4));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelectOperator)) return false;
        SelectOperator that = (SelectOperator) o;
        return selectList.equals(that.selectList) && from.equals(that.from) && Objects.equals(where, that.where)
                && groupBy.equals(that.groupBy) && Objects.equals(having, that.having);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selectList, from, where, groupBy, having);
    }

    @Override
    public String toString() {
        return "SELECT " + Joiner.on(", ").join(selectList) + " FROM " + from + (where == null ? "" : " WHERE " + where)
                + (groupBy.isEmpty() ? "" : " GROUP BY " + Joiner.on(", ").join(groupBy))
                + (having == null ? "" : " HAVING " + having);
    }
}
