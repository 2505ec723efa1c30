// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

/** Both predicates hold. */
public final class AndExpression extends BooleanBinaryExpression {
	public AndExpression(BooleanExpression left, BooleanExpression right) { super(left, right); }
}
