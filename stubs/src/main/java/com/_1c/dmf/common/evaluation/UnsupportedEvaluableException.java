// Stand-in for the unavailable 1C module com._1c.dmf.common.evaluation (evaluator contracts); written from this project's callers.
package com._1c.dmf.common.evaluation;

import javax.annotation.Nullable;

/** Thrown when an object cannot be evaluated (no evaluator or an unsupported form). */
public class UnsupportedEvaluableException extends RuntimeException {
	/** {@code evaluable} is the object that could not be evaluated; only the message is kept. */
	public UnsupportedEvaluableException(String message, @Nullable Object evaluable) {
		super(message);
	}
}
