/*
 * Supplies the greater-than operator to CompareExpressionEvaluator: compare wraps the two SQL
 * operands it receives in a gt expression, and evaluableType ties the evaluator to GtExpression.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.model.expressions.GtExpression;
import com._1c.dmf.sql.SqlExpression;

import static com._1c.dmf.sql.expressions.SqlExpressions.gt;

public class GtExpressionEvaluator extends CompareExpressionEvaluator<GtExpression> {
    @Override
    public Class<GtExpression> evaluableType() {
        return GtExpression.class;
    }

    @Override
    protected SqlExpression compare(SqlExpression left, SqlExpression right) {
        return gt(left, right);
    }
}
