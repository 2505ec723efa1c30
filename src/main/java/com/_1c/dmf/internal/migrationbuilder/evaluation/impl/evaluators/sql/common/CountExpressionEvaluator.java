/*
 * Emits the argument-less count aggregate built by SqlExpressions.count() for a count expression;
 * the column kind, the expression's contents and the context are not consulted.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.count;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.CountExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class CountExpressionEvaluator
        implements IExpressionEvaluator<CountExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<CountExpression> evaluableType() {
        return CountExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, CountExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // Nothing from the expression reaches the SQL, so every count expression translates to the
        // same aggregate.
        return count();
    }

}
