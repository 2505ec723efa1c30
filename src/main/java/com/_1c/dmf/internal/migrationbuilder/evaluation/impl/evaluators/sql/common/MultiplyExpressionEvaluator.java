/*
 * Supplies SQL multiplication to BinaryExpressionEvaluator through the evaluateBinary hook, which
 * receives the two evaluated SQL operands and combines them as left times right.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.multiply;

import com._1c.dmf.model.expressions.MultiplyExpression;
import com._1c.dmf.sql.SqlExpression;

public class MultiplyExpressionEvaluator
	extends BinaryExpressionEvaluator<MultiplyExpression> {

    @Override
    public Class<MultiplyExpression> evaluableType() {
	return MultiplyExpression.class;
    }

    @Override
    protected SqlExpression evaluateBinary(final SqlExpression left, final SqlExpression right) {
	return multiply(left, right);
    }
}
