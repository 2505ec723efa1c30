/*
 * Supplies SQL OR to BooleanBinaryExpressionEvaluator through the evaluateBinary hook, which joins
 * two evaluated boolean SQL operands into left OR right.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.or;

import com._1c.dmf.model.expressions.OrExpression;
import com._1c.dmf.sql.SqlExpression;

public class OrExpressionEvaluator
	extends BooleanBinaryExpressionEvaluator<OrExpression> {

    @Override
    public Class<OrExpression> evaluableType() {
	return OrExpression.class;
    }

    @Override
    protected SqlExpression evaluateBinary(final SqlExpression left, final SqlExpression right) {
	return or(left, right);
    }
}
