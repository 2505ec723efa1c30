// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** Boolean to number (1 or 0). */
public final class BoolToNumericExpression extends UnaryExpression {
	public BoolToNumericExpression(Expression operand) { super(operand, one(DataType.numeric(1, 0)), false); }
}
