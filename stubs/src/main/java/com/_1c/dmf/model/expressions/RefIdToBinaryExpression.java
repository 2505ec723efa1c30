// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** The object id of a reference as binary(16). */
public final class RefIdToBinaryExpression extends UnaryExpression {
	public RefIdToBinaryExpression(Expression operand) { super(operand, one(DataType.binary(16)), false); }
}
