/*
 * Compiles a scalar subquery into a row function. The context first builds a sub-source from the
 * expression's row source, asking for one named column expression. Each row then opens the
 * sub-source's row set and reads that column from its first row. An empty set gives null, and a
 * second row raises an error. The row set is closed after every row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.expressions.ScalarExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link ScalarExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */
public class ScalarExpressionEvaluator
        implements
        IExpressionEvaluator<
                ScalarExpression,
                Function<IRow, Object>,
                IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    /**
     * Key under which the single column is requested from createRowSource and later looked up
     * again. Both uses must agree.
     */
    private static final String SINGLE_COLUMN_NAME = "singleColumn";

    @Override
    public Class<ScalarExpression> evaluableType() {
        return ScalarExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(
            DataTypeColumnKind part,
            ScalarExpression expression,
            IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

        // Iterables.getOnlyElement requires exactly one column: none throws NoSuchElementException
        // and several throw IllegalArgumentException, both at build time. The map names that one
        // column so it can be fetched back below.
        SubSourceResult<Function<IRow, Object>, Function<IRow, IRowSet>> subSourceResult = context.createRowSource(
                expression.getRowSource(),
                ImmutableMap.of(
                        SINGLE_COLUMN_NAME,
                        Expressions.column(
                                expression.getRowSource(),
                                Iterables.getOnlyElement(expression.getRowSource().getColumns()))));

        Function<IRow, IRowSet> rowSetFunction = subSourceResult.getSubSource();
        // The compiled column is fetched by name together with this evaluator's column part. The
        // value read from the subquery therefore matches the part the caller asked for.
        Function<IRow, Object> singleColumn = subSourceResult.getSubSourceExpressions().get(SINGLE_COLUMN_NAME, part);

        return (Function<IRow, Object> & Serializable) row -> {
            // try-with-resources closes the per-row row set on every path, including the exception
            // for a second row.
            try (IRowSet rowSet = rowSetFunction.apply(row)) {
                // Example: rows {5} give 5, no rows give null, and rows {5, 7} throw. The column
                // is read before the second next() call, because advancing may replace the current
                // row.
                if (rowSet.next()) {
                    Object result = singleColumn.apply(rowSet.getRow());
                    if (rowSet.next()) {
                        throw new IllegalArgumentException(
                                IMessagesList.Messages.row_source_for_scalar_must_have_no_more_than_one_row());
                    }
                    return result;
                } else {
                    return null;
                }
            }
        };
    }

}
