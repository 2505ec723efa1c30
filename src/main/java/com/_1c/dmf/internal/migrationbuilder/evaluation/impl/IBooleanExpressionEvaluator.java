package com._1c.dmf.internal.migrationbuilder.evaluation.impl;

import com._1c.dmf.common.evaluation.IEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.model.expressions.BooleanExpression;

/**
 * An evaluator for a particular type of boolean expressions.
 *
 * @param <T> type of boolean expression
 * @param <BE> type of conditional data (SqlExpression or Predicate)
 * @param <EC> type of evaluation context
 */
public interface IBooleanExpressionEvaluator<T extends BooleanExpression, BE, EC extends IEvaluationContext<?, BE, ?>> 
	extends IEvaluator<T> {
	
	/**
	 * Evaluates boolean expressions within an evaluation context.
	 *
	 * @param booleanExpression boolean expression
	 * @param evaluationContext evaluation context
	 * @return evaluated boolean expression
	 */
	BE evaluate(T booleanExpression, EC evaluationContext);
	
}
