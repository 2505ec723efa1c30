// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** A date-time built from numeric parts; NULL if any part is. */
public final class DateTimeExpression extends Expression {
	private final Expression[] parts;

	public DateTimeExpression(Expression yearExpression, Expression monthExpression, Expression dayExpression,
			Expression hoursExpression, Expression minutesExpression, Expression secondsExpression,
			Expression millisecondsExpression) {
		this(new Expression[] {yearExpression, monthExpression, dayExpression, hoursExpression, minutesExpression,
			secondsExpression, millisecondsExpression});
	}

	private DateTimeExpression(Expression[] parts) {
		super(one(DataType.dateTime()), anyNullable(parts));
		this.parts = parts;
	}

	public Expression getYearExpression() { return parts[0]; }
	public Expression getMonthExpression() { return parts[1]; }
	public Expression getDayExpression() { return parts[2]; }
	public Expression getHoursExpression() { return parts[3]; }
	public Expression getMinutesExpression() { return parts[4]; }
	public Expression getSecondsExpression() { return parts[5]; }
	public Expression getMillisecondsExpression() { return parts[6]; }

	@Override
	Object[] components() { return parts; }

	private static boolean anyNullable(Expression[] parts) {
		boolean nullable = false;
		for (Expression part : parts)
			nullable |= Preconditions.checkNotNull(part, "date-time parts must not be null").isNullable();
		return nullable;
	}
}
