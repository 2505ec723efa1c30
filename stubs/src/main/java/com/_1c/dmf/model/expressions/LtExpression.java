// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

/** The left value is less than the right one. */
public final class LtExpression extends CompareExpression {
	public LtExpression(Expression left, Expression right) { super(left, right); }
}
