/*
 * Supplies the remainder operation for Integer operands to the shared binary evaluator, producing
 * a per-row function.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.model.expressions.ModuloExpression;
import com._1c.dmf.source.IRow;

import java.io.Serializable;
import java.util.function.Function;

public class ModuloExpressionEvaluator extends BinaryExpressionEvaluator<ModuloExpression, Integer> {

    @Override
    public Class<ModuloExpression> evaluableType() {
	return ModuloExpression.class;
    }

    @Override
    protected Function<IRow, Object> evaluateBinary(Function<IRow, Integer> left, Function<IRow, Integer> right) {
	// Java remainder keeps the sign of the left operand, so -7 % 3 is -1; a zero right operand
	// throws ArithmeticException.
	return (Function<IRow, Object> & Serializable) row -> left.apply(row) % right.apply(row);
    }

}
