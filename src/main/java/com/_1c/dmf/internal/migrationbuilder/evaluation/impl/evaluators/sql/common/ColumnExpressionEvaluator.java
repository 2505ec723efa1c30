/*
 * Turns a reference to a named column of a row source into SQL by asking the context to read that
 * column from the source's row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.ColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.ColumnExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class ColumnExpressionEvaluator
        implements IExpressionEvaluator<ColumnExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<ColumnExpression> evaluableType() {
        return ColumnExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, ColumnExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // The column description carries the name, the types the row source reports for that name
        // and the requested part, so the context knows which column to read, how it is typed and
        // for which column kind.
        return context.createFromRow(expression.getRowSource(),
                ColumnInfo
                        .column(expression.getColumnName(),
                                expression.getRowSource().getColumnTypes(expression.getColumnName()), part));
    }

}
