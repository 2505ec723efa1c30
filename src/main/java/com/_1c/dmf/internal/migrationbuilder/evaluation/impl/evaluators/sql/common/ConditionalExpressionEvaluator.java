/*
 * Translates an if-then-else into an SQL CASE with one WHEN branch. The condition is evaluated as
 * a boolean, while both result branches are evaluated with the requested column kind.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.case_;
import static com._1c.dmf.sql.expressions.SqlExpressions.else_;
import static com._1c.dmf.sql.expressions.SqlExpressions.then;
import static com._1c.dmf.sql.expressions.SqlExpressions.when;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.ConditionalExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class ConditionalExpressionEvaluator
        implements IExpressionEvaluator<ConditionalExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<ConditionalExpression> evaluableType() {
        return ConditionalExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, ConditionalExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // Both branches receive part, so the two branches produce the same column kind for the
        // result.
        SqlExpression ifFalseExpression = context.evaluate(part, expression.getIfFalseExpression());
        // The condition is evaluated without part, through the same single-argument call the
        // boolean evaluators use.
        SqlExpression condition = context.evaluate(expression.getCondition());
        SqlExpression ifTrueExpression = context.evaluate(part, expression.getIfTrueExpression());
        // When the condition is false or NULL, the CASE falls through to ELSE and yields the false
        // branch.
        return case_(else_(ifFalseExpression), when(condition, then(ifTrueExpression)));
    }
}
