// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** Date-time formatted as a string (unlimited string). */
public final class DateTimeToStringExpression extends UnaryExpression {
	public DateTimeToStringExpression(Expression operand) { super(operand, one(DataType.string(0, true)), false); }
}
