// Stand-in for the unavailable 1C module com._1c.dmf.source (Java row sources); written from this project's callers.
package com._1c.dmf.source;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.operators.SelectOperator;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/** Rows of a SQL select whose parameters are computed from the outer row. */
public final class SqlSource extends Source<SqlSource> {
    private static final long serialVersionUID = 1L;

    private final SelectOperator select;
    private final List<ParamInfo> params;

    SqlSource(SelectOperator select, List<ParamInfo> params) {
        this.select = Preconditions.checkNotNull(select, "select must not be null");
        this.params = ImmutableList.copyOf(params);
    }

    public SelectOperator getSelect() {
        return select;
    }

    public List<ParamInfo> getParams() {
        return params;
    }

    @Override
    public List<Source<?>> getSources() {
        return ImmutableList.of();
    }

    @Override
    public SqlSource withSources(List<Source<?>> sources) {
        Preconditions.checkArgument(sources.isEmpty(), "a SQL source has no sources");
        return this;
    }

    @Override
    public String toString() {
        return "sqlSource(" + select + ", params=" + params + ")";
    }

    /** A select parameter and the function of the outer row that gives its value. */
    public static final class ParamInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private final SqlIdentifier name;
        private final Function<IRow, ConstantSqlExpression> value;

        ParamInfo(SqlIdentifier name, Function<IRow, ConstantSqlExpression> value) {
            this.name = Preconditions.checkNotNull(name, "name must not be null");
            this.value = Preconditions.checkNotNull(value, "value must not be null");
        }

        @Override
        public String toString() {
            return name + "=<function>";
        }
    }
}
