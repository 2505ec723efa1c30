/*
 * Supplies the SQL modulo operation to BinaryExpressionEvaluator through the evaluateBinary hook,
 * which receives the two evaluated SQL operands and combines them as left modulo right.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.modulo;

import com._1c.dmf.model.expressions.ModuloExpression;
import com._1c.dmf.sql.SqlExpression;

public class ModuloExpressionEvaluator
	extends BinaryExpressionEvaluator<ModuloExpression> {

    @Override
    public Class<ModuloExpression> evaluableType() {
	return ModuloExpression.class;
    }

    @Override
    protected SqlExpression evaluateBinary(final SqlExpression left, final SqlExpression right) {
	return modulo(left, right);
    }
}
