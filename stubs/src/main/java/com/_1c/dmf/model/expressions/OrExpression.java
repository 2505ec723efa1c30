// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

/** Either predicate holds. */
public final class OrExpression extends BooleanBinaryExpression {
	public OrExpression(BooleanExpression left, BooleanExpression right) { super(left, right); }
}
