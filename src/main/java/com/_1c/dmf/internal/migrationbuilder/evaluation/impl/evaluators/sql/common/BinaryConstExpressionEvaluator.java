/*
 * Emits a binary literal for a constant expression, leaving the SQL form of the literal to the
 * injected constant generator. The column kind and the context are not used.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.BinaryConstExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

public class BinaryConstExpressionEvaluator
        implements IExpressionEvaluator<BinaryConstExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    /**
     * Guice fills this field, so it stays null unless the evaluator is obtained from the injector.
     */
    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<BinaryConstExpression> evaluableType() {
        return BinaryConstExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, BinaryConstExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // The constant's value is passed to the generator as is, with nothing added or checked
        // here.
        return constantGenerator.binary(expression.getBinaryValue());
    }

}
