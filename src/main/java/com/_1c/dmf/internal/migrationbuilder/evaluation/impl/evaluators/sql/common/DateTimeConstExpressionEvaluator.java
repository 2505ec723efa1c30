/*
 * Turns a date-time constant from the model into a SQL literal by passing its value to the
 * injected constant generator. The column part and the context are never read, so every part
 * yields the same literal.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.DateTimeConstExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

public class DateTimeConstExpressionEvaluator implements IExpressionEvaluator<DateTimeConstExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    /**
     * Guice sets this field after construction, so evaluate depends on the injector having run
     * first.
     */
    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<DateTimeConstExpression> evaluableType() {
        return DateTimeConstExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, DateTimeConstExpression expression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // The value is passed as the model holds it, with no conversion.
        return constantGenerator.dateTime(expression.getDateTimeValue());
    }
}
