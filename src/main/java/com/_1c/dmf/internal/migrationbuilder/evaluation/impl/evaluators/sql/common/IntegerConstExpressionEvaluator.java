/*
 * Produces the SQL literal for an integer constant in the model by handing its value to the
 * injected constant generator, which is specific to the database system.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.IntegerConstExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

public class IntegerConstExpressionEvaluator
	implements IExpressionEvaluator<IntegerConstExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<IntegerConstExpression> evaluableType() {
	return IntegerConstExpression.class;
    }

    /**
     * Both the requested column kind and the context are ignored, so every part request for this
     * constant gets the same single literal.
     */
    @Override
    public SqlExpression evaluate(final DataTypeColumnKind part, final IntegerConstExpression expression,
	    final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	return this.constantGenerator.integer(expression.getIntegerValue());
    }
}
