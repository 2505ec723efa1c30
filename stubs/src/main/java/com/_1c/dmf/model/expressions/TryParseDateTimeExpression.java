// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** String to date-time; NULL when it does not parse. */
public final class TryParseDateTimeExpression extends UnaryExpression {
	public TryParseDateTimeExpression(Expression operand) { super(operand, one(DataType.dateTime()), true); }
}
