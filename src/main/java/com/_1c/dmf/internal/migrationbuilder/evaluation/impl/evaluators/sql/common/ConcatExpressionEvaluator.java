/*
 * Joins two operands into one SQL concatenation; the inherited base evaluates the left and then
 * the right operand, and this class supplies only the concat operator.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.concat;

import com._1c.dmf.model.expressions.ConcatExpression;
import com._1c.dmf.sql.SqlExpression;

public class ConcatExpressionEvaluator extends BinaryExpressionEvaluator<ConcatExpression> {

    @Override
    public Class<ConcatExpression> evaluableType() {
        return ConcatExpression.class;
    }

    @Override
    protected SqlExpression evaluateBinary(SqlExpression left, SqlExpression right) {
        return concat(left, right);
    }

}
