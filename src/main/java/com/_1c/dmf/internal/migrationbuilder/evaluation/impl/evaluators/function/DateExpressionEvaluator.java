/*
 * Drops the time of day from a date-time and keeps the date.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.model.expressions.DateExpression;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.function.Function;

/**
 * Реализация выражения получения даты
 */
public class DateExpressionEvaluator
		extends UnaryExpressionEvaluator<DateExpression, LocalDateTime> {

	@Override
	public Class<DateExpression> evaluableType() {
		return DateExpression.class;
	}

	@Override
	protected Function<LocalDateTime, Object> evaluateUnary() {
		// truncatedTo(DAYS) zeroes hours, minutes, seconds and nanoseconds, so 14:35:10.5 on some
		// day becomes 00:00 of that same day.
		return (Function<LocalDateTime, Object> & Serializable) dt -> dt.truncatedTo(ChronoUnit.DAYS);
	}

}
