// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.query.Query;
import java.util.List;
import java.util.stream.Collectors;

/** The result of a query; column types and nullability come from the column expressions. */
public final class QueryRowSource extends RowSourceWithColumns {
    private final Query query;

    QueryRowSource(Query query) {
        this.query = checkNotNull(query, "query must not be null");
    }

    public Query getQuery() { return query; }

    @Override
    public List<String> getColumns() {
        return query.getColumns().stream().map(Query.QueryColumn::getName).collect(Collectors.toList());
    }

    @Override
    public DataTypeList getColumnTypes(String column) { return expression(column).getTypes(); }
    @Override
    public boolean isNullable(String column) { return expression(column).isNullable(); }

    private Expression expression(String column) {
        return query.getColumns().stream().filter(c -> c.getName().equals(column)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no column " + column + " in " + this))
                .getExpression();
    }

    @Override
    public String toString() { return "(" + query + ")"; }
}
