/*
 * Converts an evaluated numeric operand into an SQL boolean. UnaryExpressionEvaluator supplies the
 * operand, and the injected constant generator writes the boolean and zero literals.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.case_;
import static com._1c.dmf.sql.expressions.SqlExpressions.eq;
import static com._1c.dmf.sql.expressions.SqlExpressions.when;

import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.model.expressions.NumericToBoolExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

import java.math.BigDecimal;

public class NumericToBoolExpressionEvaluator
	extends UnaryExpressionEvaluator<NumericToBoolExpression> {

    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<NumericToBoolExpression> evaluableType() {
	return NumericToBoolExpression.class;
    }

    @Override
    protected SqlExpression evaluateUnary(final SqlExpression operand,
	    final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	// Builds CASE WHEN operand = 0 THEN false ELSE true END. Zero maps to false, and any other
	// value, such as 5 or -1, maps to true. A NULL operand does not satisfy the equality, so it
	// also falls through to true.
	return case_(this.constantGenerator.bool(true), when(eq(operand, this.constantGenerator.numeric(BigDecimal.ZERO)),
		this.constantGenerator.bool(false)));
    }
}
