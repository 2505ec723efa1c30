// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

import java.time.LocalDateTime;

/** A date-time constant. */
public final class DateTimeConstExpression extends ConstExpression {
	private final LocalDateTime dateTimeValue;

	public DateTimeConstExpression(LocalDateTime dateTimeValue) {
		super(one(DataType.dateTime()), false);
		this.dateTimeValue = Preconditions.checkNotNull(dateTimeValue, "dateTimeValue must not be null");
	}

	public LocalDateTime getDateTimeValue() { return dateTimeValue; }

	@Override
	Object[] components() { return new Object[] {dateTimeValue}; }
}
