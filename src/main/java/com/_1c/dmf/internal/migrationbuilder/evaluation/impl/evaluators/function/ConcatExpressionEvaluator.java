/*
 * Concatenates two string operands per row by combining the left and right row functions it
 * receives.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.model.expressions.ConcatExpression;
import com._1c.dmf.source.IRow;

import java.io.Serializable;
import java.util.function.Function;

/**
 * Реализация оператора конкатенации двух строк
 */
public class ConcatExpressionEvaluator extends BinaryExpressionEvaluator<ConcatExpression, String> {

	@Override
	public Class<ConcatExpression> evaluableType() {
		return ConcatExpression.class;
	}

	@Override
	protected Function<IRow, Object> evaluateBinary(Function<IRow, String> left,
			                                         Function<IRow, String> right) {
		return (Function<IRow, Object> & Serializable)row -> {
			String leftValue = left.apply(row);
			String rightValue = right.apply(row);
			// Null on either side makes the whole result null rather than the text "null". For
			// example, "ab" and "cd" give "abcd", while "ab" and null give null.
			return leftValue == null || rightValue == null ? null : leftValue + rightValue;
		};
	}

}
