/*
 * Turns a model date-part extraction into a SQL date-part expression over the SQL form of its date
 * operand. The operand is built through the context, and the chosen part is passed through as the
 * model holds it.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.DateTimePartExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

public class DateTimePartExpressionEvaluator implements IExpressionEvaluator<DateTimePartExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {
    @Override
    public Class<DateTimePartExpression> evaluableType() {
        return DateTimePartExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, DateTimePartExpression expression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // The operand is evaluated through the context's part-less overload, so the column part
        // this method receives is ignored.
        return SqlExpressions.dateTimePart(expression.getPart(), context.evaluate(expression.getDateExpression()));
    }
}
