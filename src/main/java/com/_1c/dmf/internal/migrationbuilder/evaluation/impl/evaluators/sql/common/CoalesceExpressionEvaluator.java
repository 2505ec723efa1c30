/*
 * Builds an SQL NVL from a value and its fallback, both evaluated by the context with the same
 * column kind as the whole expression.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.nvl;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.CoalesceExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class CoalesceExpressionEvaluator
        implements IExpressionEvaluator<CoalesceExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<CoalesceExpression> evaluableType() {
        return CoalesceExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, CoalesceExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // Both sides receive part, so the value and its fallback refer to the same column kind.
        SqlExpression e1 = context.evaluate(part, expression.getExpression());
        SqlExpression e2 = context.evaluate(part, expression.getIfNullExpression());
        // e2 is used where e1 is NULL: NULL and 0 give 0, while 5 and 0 give 5.
        return nvl(e1, e2);
    }

}
