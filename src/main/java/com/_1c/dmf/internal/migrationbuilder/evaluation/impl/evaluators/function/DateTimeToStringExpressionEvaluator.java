/*
 * Formats a date-time as text using a pattern injected under the DateTimeFormat qualifier.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.DateTimeFormat;
import com._1c.dmf.model.expressions.DateTimeToStringExpression;
import com.google.inject.Inject;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

/**
 * Реализация выражения преобразования даты в строку
 */
public class DateTimeToStringExpressionEvaluator
		extends UnaryExpressionEvaluator<DateTimeToStringExpression, LocalDateTime> {

	private final String dateTimeFormat;

	@Inject
	public DateTimeToStringExpressionEvaluator(@DateTimeFormat String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}

	@Override
	public Class<DateTimeToStringExpression> evaluableType() {
		return DateTimeToStringExpression.class;
	}

	@Override
	protected Function<LocalDateTime, Object> evaluateUnary() {
		// Copying the field to a local keeps the Serializable lambda from capturing this, so only
		// the pattern string is stored with it.
		final String dateTimeFormat = this.dateTimeFormat;
		// ofPattern runs on every call, so a malformed pattern fails with IllegalArgumentException
		// at the first row rather than at construction.
		return (Function<LocalDateTime, Object> & Serializable) dt -> dt.format(DateTimeFormatter.ofPattern(dateTimeFormat));
	}

}
