/*
 * Translates a logical AND: the inherited base evaluates both operands, and this class joins them
 * with the SQL AND built by SqlExpressions.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.model.expressions.AndExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;

public class AndExpressionEvaluator extends BooleanBinaryExpressionEvaluator<AndExpression> {

    @Override
    public Class<AndExpression> evaluableType() {
        return AndExpression.class;
    }

    @Override
    protected SqlExpression evaluateBinary(SqlExpression left, SqlExpression right) {
        return SqlExpressions.and(left, right);
    }
}
