/*
 * Extracts one ChronoField of a date-time, such as the hour or the day of month, from a value
 * computed per row. The date sub-expression is built once and the field is read from the
 * expression once. Each row then applies the date function and calls LocalDateTime.get.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.DateTimePartExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.temporal.ChronoField;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Реализация выражения взятия части даты/времени
 */
public class DateTimePartExpressionEvaluator implements IExpressionEvaluator<DateTimePartExpression,
                                                                             Function<IRow, Object>,
                                                                             IEvaluationContext<Function<IRow, Object>,
                                                                                                Predicate<IRow>,
                                                                                                Function<IRow, IRowSet>>> {

	@Override
	public Class<DateTimePartExpression> evaluableType() {
		return DateTimePartExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, DateTimePartExpression expression,
			IEvaluationContext<Function<IRow, Object>,
			                   Predicate<IRow>,
			                   Function<IRow, IRowSet>> context) {
		Function<IRow, LocalDateTime> date = Functions.castResult(context.evaluate(expression.getDateExpression()));
		ChronoField field = expression.getPart();
		// get returns an int, which is boxed to Integer here; for HOUR_OF_DAY and 14:35 the result
		// is 14. Fields that LocalDateTime does not support, or whose value needs a long such as
		// EPOCH_DAY, make get throw UnsupportedTemporalTypeException. A null date throws
		// NullPointerException.
		return (Function<IRow, Object> & Serializable)row -> date.apply(row).get(field);
	}

}
