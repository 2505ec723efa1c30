// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlNode;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/** `CASE WHEN .. THEN .. [ELSE ..] END`. */
public final class CaseSqlExpression extends OperatorSqlExpression {

    CaseSqlExpression(List<When> whens, @Nullable SqlExpression elseValue) {
        super("case", ImmutableList.copyOf(whens), elseValue);
        Preconditions.checkArgument(!whens.isEmpty(), "CASE needs at least one WHEN");
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object withChildren(List<Object> children) {
        return new CaseSqlExpression((List<When>) children.get(0), (SqlExpression) children.get(1));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CASE");
        for (Object when : (List<?>) arg(0)) {
            sb.append(' ').append(when);
        }
        return (arg(1) == null ? sb : sb.append(" ELSE ").append(arg(1))).append(" END").toString();
    }

    /** One `WHEN condition THEN value` branch. */
    public static final class When implements SqlNode, Serializable {

        private final SqlExpression condition;
        private final SqlExpression value;

        When(SqlExpression condition, SqlExpression value) {
            this.condition = Preconditions.checkNotNull(condition, "condition must not be null");
            this.value = Preconditions.checkNotNull(value, "value must not be null");
        }

        @Override
        public List<Object> children() {
            return ImmutableList.of(condition, value);
        }

        @Override
        public Object withChildren(List<Object> children) {
            return new When((SqlExpression) children.get(0), (SqlExpression) children.get(1));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof When)) return false;
            When that = (When) o;
            return condition.equals(that.condition) && value.equals(that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(condition, value);
        }

        @Override
        public String toString() {
            return "WHEN " + condition + " THEN " + value;
        }
    }
}
