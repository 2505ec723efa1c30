// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** Boolean to its localized name (unlimited string). */
public final class BoolToStringExpression extends UnaryExpression {
	public BoolToStringExpression(Expression operand) { super(operand, one(DataType.string(0, true)), false); }
}
