/*
 * Supplies SQL less-than to CompareExpressionEvaluator through the compare hook, which joins two
 * evaluated SQL operands into left < right.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.lt;

import com._1c.dmf.model.expressions.LtExpression;
import com._1c.dmf.sql.SqlExpression;

public class LtExpressionEvaluator
	extends CompareExpressionEvaluator<LtExpression> {

    @Override
    public Class<LtExpression> evaluableType() {
	return LtExpression.class;
    }

    @Override
    protected SqlExpression compare(final SqlExpression left, final SqlExpression right) {
	return lt(left, right);
    }
}
