// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** Number to boolean (non-zero is true). */
public final class NumericToBoolExpression extends UnaryExpression {
	public NumericToBoolExpression(Expression operand) { super(operand, one(DataType.bool()), false); }
}
