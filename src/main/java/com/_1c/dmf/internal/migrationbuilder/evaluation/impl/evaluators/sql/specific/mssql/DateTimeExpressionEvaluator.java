/*
 * Builds an MS SQL date-time from seven parts, year through milliseconds. Each part is evaluated
 * separately through the context. They are then added one after another onto a fixed base moment
 * by nested DATEADD calls.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.DateTimeExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

import java.time.LocalDateTime;
import java.time.temporal.ChronoField;

/**
 * Вычисляет выражение {@link DateTimeExpression}.
 */
public class DateTimeExpressionEvaluator implements
		IExpressionEvaluator<DateTimeExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>
{

	/**
	 * This is the base moment all offsets are added to. Its year is subtracted from the year part,
	 * so years count from it.
	 */
	private static final LocalDateTime START_DATE = LocalDateTime.of(2000, 1, 1, 0, 0);

	@Override
	public Class<DateTimeExpression> evaluableType()
	{
		return DateTimeExpression.class;
	}

	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, DateTimeExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		SqlExpression year = context.evaluate(expression.getYearExpression());
		SqlExpression month = context.evaluate(expression.getMonthExpression());
		SqlExpression day = context.evaluate(expression.getDayExpression());
		SqlExpression hours = context.evaluate(expression.getHoursExpression());
		SqlExpression minutes = context.evaluate(expression.getMinutesExpression());
		SqlExpression seconds = context.evaluate(expression.getSecondsExpression());
		SqlExpression millis = context.evaluate(expression.getMillisecondsExpression());

		// Offsets apply innermost first: years, months, days, then time. Month and day are
		// 1-based, so 1 is subtracted; 2023-03-15 10:20:30.400 is 2000-01-01 plus 23 years, 2
		// months, 14 days, 10 h, 20 min, 30 s and 400 ms. Adding years and months while the day is
		// still the 1st avoids the end-of-month clamping that adding days first could cause.
		return SqlExpressions.dateAdd(
				ChronoField.MILLI_OF_SECOND,
				millis,
				SqlExpressions.dateAdd(
						ChronoField.SECOND_OF_MINUTE,
						seconds,
						SqlExpressions.dateAdd(ChronoField.MINUTE_OF_HOUR,
								minutes,
								SqlExpressions.dateAdd(ChronoField.HOUR_OF_DAY,
										hours,
										SqlExpressions.dateAdd(ChronoField.DAY_OF_MONTH,
												SqlExpressions.plus(day, SqlExpressions.constant(-1)),
												SqlExpressions.dateAdd(ChronoField.MONTH_OF_YEAR,
														SqlExpressions.plus(month, SqlExpressions.constant(-1)),
														SqlExpressions.dateAdd(
																ChronoField.YEAR,
																SqlExpressions.plus(year,
																		SqlExpressions.constant(-START_DATE.getYear())),
																SqlExpressions.constant(START_DATE))))))));
	}
}
