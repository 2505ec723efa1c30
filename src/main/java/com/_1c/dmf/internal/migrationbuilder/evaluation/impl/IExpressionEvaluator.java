package com._1c.dmf.internal.migrationbuilder.evaluation.impl;

import com._1c.dmf.common.evaluation.IEvaluator;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.model.expressions.Expression;

/**
 * An evaluator for a particular type of expressions and DataTypeKind parts.
 * 
 * @param <T> type of expression
 * @param <E> type of expression data (SqlExpression or Function)
 * @param <EC> type of evaluation context
 */
public interface IExpressionEvaluator<T extends Expression, E, EC extends IEvaluationContext<E, ?, ?>> 
	extends IEvaluator<T> {
	
	/**
	 * Evaluates expressions within an evaluation context.
	 * 
	 * @param part DataTypeKind part
	 * @param expression expression
	 * @param evaluationContext evaluation context
	 * @return evaluated expression
	 */
	E evaluate(DataTypeColumnKind part, T expression, EC evaluationContext);

}
