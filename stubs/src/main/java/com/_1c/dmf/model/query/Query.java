// Stand-in for the unavailable 1C module com._1c.dmf.model.query (queries); written from this project's callers.
package com._1c.dmf.model.query;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import com.google.common.collect.ImmutableList;
import java.util.List;
import javax.annotation.Nullable;

/** SELECT columns FROM from [WHERE where] [GROUP BY groupBy] [HAVING having]. */
public final class Query {
    /** A named result column. */
    public static final class QueryColumn {
        private final String name;
        private final Expression expression;

        public QueryColumn(String name, Expression expression) {
            this.name = checkNotNull(name, "name must not be null");
            this.expression = checkNotNull(expression, "expression must not be null");
        }

        public String getName() { return name; }
        public Expression getExpression() { return expression; }
        @Override
        public String toString() { return expression + " AS " + name; }
    }

    private final List<QueryColumn> columns;
    private final RowSource from;
    @Nullable private final BooleanExpression where;
    private final List<Expression> groupBy;
    @Nullable private final BooleanExpression having;

    public Query(List<QueryColumn> columns, RowSource from, @Nullable BooleanExpression where,
            List<Expression> groupBy, @Nullable BooleanExpression having) {
        checkArgument(!columns.isEmpty(), "columns must not be empty");
        checkArgument(columns.stream().map(QueryColumn::getName).distinct().count() == columns.size(),
                "column names must be unique");
        this.columns = ImmutableList.copyOf(columns);
        this.from = checkNotNull(from, "from must not be null");
        this.where = where;
        this.groupBy = ImmutableList.copyOf(groupBy);
        this.having = having;
    }

    public List<QueryColumn> getColumns() { return columns; }
    public RowSource getFrom() { return from; }
    @Nullable public BooleanExpression getWhere() { return where; }
    public List<Expression> getGroupBy() { return groupBy; }
    @Nullable public BooleanExpression getHaving() { return having; }

    @Override
    public String toString() {
        return "SELECT " + columns + " FROM " + from + (where != null ? " WHERE " + where : "")
                + (groupBy.isEmpty() ? "" : " GROUP BY " + groupBy) + (having != null ? " HAVING " + having : "");
    }
}
