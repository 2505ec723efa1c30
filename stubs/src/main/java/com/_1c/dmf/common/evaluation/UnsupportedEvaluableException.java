// Stand-in for the unavailable 1C module com._1c.dmf.common.evaluation (evaluator contracts); written from this project's callers.
package com._1c.dmf.common.evaluation;

import javax.annotation.Nullable;

/** Thrown when an object cannot be evaluated (no evaluator or an unsupported form). */
public class UnsupportedEvaluableException extends RuntimeException {
	@Nullable
	private final transient Object evaluable;

	public UnsupportedEvaluableException(String message, @Nullable Object evaluable) {
		super(message);
		this.evaluable = evaluable;
	}

	/** The object that could not be evaluated (not kept across serialization). */
	@Nullable
	public Object getEvaluable() { return evaluable; }
}
