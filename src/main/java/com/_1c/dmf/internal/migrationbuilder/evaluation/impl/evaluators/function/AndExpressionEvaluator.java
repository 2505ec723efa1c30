/*
 * Combines two row predicates with short-circuit logical AND. The right predicate is tested only
 * for rows on which the left one returns true.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.model.expressions.AndExpression;
import com._1c.dmf.source.IRow;

import java.io.Serializable;
import java.util.function.Predicate;

public class AndExpressionEvaluator extends BooleanBinaryExpressionEvaluator<AndExpression> {

	@Override
	public Class<AndExpression> evaluableType() {
		return AndExpression.class;
	}

	@Override
	protected Predicate<IRow> evaluateBinary(Predicate<IRow> left, Predicate<IRow> right) {
		return (Predicate<IRow> & Serializable) row -> left.test(row) && right.test(row);
	}

}
