// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

/** The values are equal. */
public final class EqExpression extends CompareExpression {
	public EqExpression(Expression left, Expression right) { super(left, right); }
}
