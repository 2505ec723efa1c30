// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.NumericIntType;
import com.google.common.base.Preconditions;

import java.time.temporal.ChronoField;

/** One field (year, month, ...) of a date-time, as an integer. */
public final class DateTimePartExpression extends Expression {
	private final Expression dateExpression;
	private final ChronoField part;

	public DateTimePartExpression(Expression dateExpression, ChronoField part) {
		super(one(DataType.integer(NumericIntType.INTEGER)),
			Preconditions.checkNotNull(dateExpression, "dateExpression must not be null").isNullable());
		this.dateExpression = dateExpression;
		this.part = Preconditions.checkNotNull(part, "part must not be null");
	}

	public Expression getDateExpression() { return dateExpression; }
	public ChronoField getPart() { return part; }

	@Override
	Object[] components() { return new Object[] {dateExpression, part}; }
}
