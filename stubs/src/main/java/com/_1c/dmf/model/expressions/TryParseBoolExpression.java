// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** String to boolean; NULL when it does not parse. */
public final class TryParseBoolExpression extends UnaryExpression {
	public TryParseBoolExpression(Expression operand) { super(operand, one(DataType.bool()), true); }
}
