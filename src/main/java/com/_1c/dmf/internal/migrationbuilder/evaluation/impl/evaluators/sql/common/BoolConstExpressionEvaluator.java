/*
 * Emits a boolean literal for a constant expression; the injected constant generator decides its
 * SQL form. The column kind and the context play no part.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.BoolConstExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

public class BoolConstExpressionEvaluator
        implements IExpressionEvaluator<BoolConstExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    /**
     * Guice fills this field, so it is set only when the evaluator is created by the injector.
     */
    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<BoolConstExpression> evaluableType() {
        return BoolConstExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, BoolConstExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // The generator, not this class, decides how true and false are written in SQL.
        return constantGenerator.bool(expression.getBoolValue());
    }

}
