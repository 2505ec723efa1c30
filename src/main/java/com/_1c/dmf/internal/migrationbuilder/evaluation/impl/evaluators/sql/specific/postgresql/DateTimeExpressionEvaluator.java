/*
 * Builds a PostgreSQL timestamp from seven separately evaluated model parts: year, month, day,
 * hours, minutes, seconds and milliseconds. Each part is evaluated through the context and
 * formatted with to_char. The pieces are joined with date and time separators into one text value,
 * and that value is cast to timestamp.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.postgresql;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.DateTimeExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com._1c.dmf.sql.types.postgresql.PostgresqlTypes;

import static com._1c.dmf.sql.expressions.SqlExpressions.cast;
import static com._1c.dmf.sql.expressions.SqlExpressions.concat;
import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.expressions.SqlExpressions.toChar;

/****
 * Вычисляет выражения {@link com._1c.dmf.model.expressions.DateTimeExpression}
 * <p>
 * <code><pre>
 * CAST(to_char({y}, 'FM990000')||'-'||to_char({m}, 'FM00')||'-'||to_char({d}, 'FM00')||' '||to_char({hh}, 'FM00')||':'||to_char({nn}, 'FM00')||':'||to_char({ss}, 'FM00')||'.'||to_char({f}, 'FM000') AS timestamp)
 */
public class DateTimeExpressionEvaluator implements
		IExpressionEvaluator<DateTimeExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

	@Override
	public Class<DateTimeExpression> evaluableType() {
		return DateTimeExpression.class;
	}

	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, DateTimeExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {

		// FM drops padding spaces, and the format allows up to six digits with at least four,
		// zero-padded, so year 25 becomes 0025.
		SqlExpression year = toChar(context.evaluate(expression.getYearExpression()), "FM990000");
		// Pads to two digits, so month 3 becomes 03; the same format serves day, hours, minutes
		// and seconds.
		SqlExpression month = toChar(context.evaluate(expression.getMonthExpression()), "FM00");
		SqlExpression day = toChar(context.evaluate(expression.getDayExpression()), "FM00");
		SqlExpression hours = toChar(context.evaluate(expression.getHoursExpression()), "FM00");
		SqlExpression minutes = toChar(context.evaluate(expression.getMinutesExpression()), "FM00");
		SqlExpression seconds = toChar(context.evaluate(expression.getSecondsExpression()), "FM00");
		// Pads to three digits, so 7 milliseconds becomes 007 and reads as .007 seconds.
		SqlExpression millis =
				toChar(context.evaluate(expression.getMillisecondsExpression()), "FM000");

		// Separators are text constants placed between the parts in the order of a timestamp
		// literal: dashes for the date, a space, colons for the time and a dot before the
		// milliseconds.
		return cast(
				concat(
						year, constant("-"),
						month, constant("-"),
						day, constant(" "),
						hours, constant(":"),
						minutes, constant(":"),
						seconds, constant("."),
						millis),
				PostgresqlTypes.timestamp());
	}

}
