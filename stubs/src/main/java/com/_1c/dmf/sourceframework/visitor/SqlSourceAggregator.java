// Stand-in for the unavailable 1C module com._1c.dmf.sourceframework.visitor (row source visitors); written from this project's callers.
package com._1c.dmf.sourceframework.visitor;

import java.util.function.BinaryOperator;

import javax.annotation.Nullable;

import com._1c.dmf.source.Source;
import com._1c.dmf.source.SqlSource;
import com._1c.dmf.sqlframework.visitor.BaseSqlAggregator;
import com.google.common.base.Preconditions;

/**
 * Aggregates a SQL aggregator over the selects of the SQL sources in a source tree: a SQL source gives the result for
 * its select, any other source folds the results of its sources into the identity.
 */
public class SqlSourceAggregator<T> {
    private final BaseSqlAggregator<T> sqlAggregator;

    public SqlSourceAggregator(BaseSqlAggregator<T> sqlAggregator) {
        this.sqlAggregator = Preconditions.checkNotNull(sqlAggregator, "sqlAggregator must not be null");
    }

    /** The aggregate of {@code source}; the identity for null. */
    public T visit(@Nullable Source<?> source) {
        if (source == null) {
            return sqlAggregator.getIdentity();
        }
        if (source instanceof SqlSource) {
            return sqlAggregator.visit(((SqlSource) source).getSelect());
        }
        BinaryOperator<T> accumulator = sqlAggregator.getAccumulator();
        T result = sqlAggregator.getIdentity();
        for (Source<?> child : source.getSources()) {
            result = accumulator.apply(result, visit(child));
        }
        return result;
    }
}
