// Stand-in for the unavailable 1C module com._1c.dmf.common.evaluation (evaluator contracts); written from this project's callers.
package com._1c.dmf.common.evaluation;

/** An evaluator of one exact class of evaluable objects. */
public interface IEvaluator<T> {
	/** The exact class this evaluator handles. */
	Class<T> evaluableType();
}
