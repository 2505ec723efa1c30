/*
 * Supplies SQL addition to BinaryExpressionEvaluator through the evaluateBinary hook, which
 * receives the two evaluated SQL operands and combines them as left plus right.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.plus;

import com._1c.dmf.model.expressions.PlusExpression;
import com._1c.dmf.sql.SqlExpression;

public class PlusExpressionEvaluator
	extends BinaryExpressionEvaluator<PlusExpression> {

    @Override
    public Class<PlusExpression> evaluableType() {
	return PlusExpression.class;
    }

    @Override
    protected SqlExpression evaluateBinary(final SqlExpression left, final SqlExpression right) {
	return plus(left, right);
    }
}
