/*
 * The wrapped expression is evaluated by the context with the same column kind, and its SQL is
 * returned as the cast's result.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.CastExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

/**
 * Принудительное преобразование типов. На уровне SQL-представления ничего не
 * делать.
 */
public class CastExpressionEvaluator
        implements
        IExpressionEvaluator<CastExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<CastExpression> evaluableType() {
        return CastExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, CastExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // Forwarding part keeps the requested column kind; dropping it would evaluate the inner
        // expression without one, as the binary evaluators do.
        return context.evaluate(part, expression.getExpression());
    }

}
