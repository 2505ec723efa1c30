/*
 * Assembles a LocalDateTime per row from seven integer sub-expressions: year, month, day, hours,
 * minutes, seconds and milliseconds. Each component becomes a row function once. The returned
 * lambda applies all seven to the same row and passes the results to LocalDateTime.of.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.DateTimeExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Реализация выражения получения даты со временем
 */
public class DateTimeExpressionEvaluator implements IExpressionEvaluator<DateTimeExpression,
         																 Function<IRow, Object>,
		                                                                 IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
		                                                                                    Function<IRow, IRowSet>>> {

	@Override
	public Class<DateTimeExpression> evaluableType() {
		return DateTimeExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, DateTimeExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
			Function<IRow, IRowSet>> context) {
		// Each evaluated sub-expression is treated as an Integer-producing function through
		// Functions.castResult. The components are evaluated without a part, unlike the part given
		// to this evaluate method.
		Function<IRow, Integer> years = Functions.castResult(context.evaluate(expression.getYearExpression()));
		Function<IRow, Integer> months = Functions.castResult(context.evaluate(expression.getMonthExpression()));
		Function<IRow, Integer> days = Functions.castResult(context.evaluate(expression.getDayExpression()));
		Function<IRow, Integer> hours = Functions.castResult(context.evaluate(expression.getHoursExpression()));
		Function<IRow, Integer> minutes = Functions.castResult(context.evaluate(expression.getMinutesExpression()));
		Function<IRow, Integer> seconds = Functions.castResult(context.evaluate(expression.getSecondsExpression()));
		Function<IRow, Integer> milliseconds = Functions.castResult(context.evaluate(expression.getMillisecondsExpression()));
		// Each Integer is unboxed, so a null component throws NullPointerException.
		// LocalDateTime.of throws DateTimeException for any field out of range, such as month 13
		// or day 31 in April. Milliseconds must lie in 0..999 to give a valid nano value; for
		// example, 250 becomes 250000000 ns.
		return (Function<IRow, Object> & Serializable)row -> LocalDateTime.of(years.apply(row),
																			  months.apply(row),
																			  days.apply(row),
																			  hours.apply(row),
																			  minutes.apply(row),
																			  seconds.apply(row),
																			  milliseconds.apply(row)*1_000_000);// перевод миллисекунд в наносекунды
	}

}
