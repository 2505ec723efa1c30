// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** The date part (midnight) of a date-time. */
public final class DateExpression extends UnaryExpression {
	public DateExpression(Expression operand) { super(operand, one(DataType.dateTime()), false); }
}
