/*
 * Produces the SQL literal for a constant reference type by turning the referenced table name into
 * its reference code. The context supplies the code, and the injected constant generator writes it
 * as SQL.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.RefTypeConstExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

public class RefTypeConstExpressionEvaluator
	implements IExpressionEvaluator<RefTypeConstExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<RefTypeConstExpression> evaluableType() {
	return RefTypeConstExpression.class;
    }

    /**
     * The context maps the reference name to a code, the same lookup IsRefToExpressionEvaluator
     * uses, so type comparisons built by either evaluator use matching codes. The part argument is
     * not used.
     */
    @Override
    public SqlExpression evaluate(final DataTypeColumnKind part, final RefTypeConstExpression expression, final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	return this.constantGenerator.refCode(context.getRefCode(expression.getReferenceName()));
    }
}
