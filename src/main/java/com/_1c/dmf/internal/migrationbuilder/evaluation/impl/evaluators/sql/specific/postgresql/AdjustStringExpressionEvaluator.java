/*
 * Turns a model string-adjust expression into PostgreSQL SQL that shortens and retypes a string
 * value. The old length and varying flag are read from the STRING type of the inner expression.
 * The inner expression is evaluated through the context and then may be wrapped in substring, in a
 * cast to a fixed-length type built by the injected function, or both. Changing a fixed string
 * into a varying one is rejected.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.postgresql;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.FixedLengthStringType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.AdjustStringExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

import java.util.function.Function;

import static com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.postgresql.IMessagesList.Messages;
import static com._1c.dmf.sql.expressions.SqlExpressions.cast;
import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.expressions.SqlExpressions.substring;

public class AdjustStringExpressionEvaluator
		implements
		IExpressionEvaluator<AdjustStringExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

	/**
	 * Maps a target length to the fixed-length string SQL type used in the cast; it is supplied by
	 * injection.
	 */
	private final Function<Integer, SqlType> fixedLengthStringType;

	@Inject
	public AdjustStringExpressionEvaluator(
			@FixedLengthStringType Function<Integer, SqlType> fixedLengthStringType) {
		this.fixedLengthStringType = fixedLengthStringType;
	}

	@Override
	public Class<AdjustStringExpression> evaluableType() {
		return AdjustStringExpression.class;
	}

	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, AdjustStringExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
		// The checks below treat an old length of 0 as undefined.
		int oldLength = expression.getStringExpression()
				.getTypes()
				.getType(DataTypeKind.STRING)
				.getLength();
		boolean oldVarying =
				expression.getStringExpression()
						.getTypes()
						.getType(DataTypeKind.STRING)
						.isVarying();

		SqlExpression result = context.evaluate(expression.getStringExpression());

		// укорачиваем значение через substring, если новая длина задана и старая длина больше новой либо старая длина строки не определена
		if (expression.getLength() != 0
				&& (oldLength > expression.getLength() || oldLength == 0)) {
			// Old length 50 and new length 10 gives substring(value, 1, 10); old length 5 and new
			// length 10 leaves the value as it is.
			result = substring(result, constant(1), constant(expression.getLength()));
		}

		// приводим к типу фиксированной длины, если новый тип не varying и изменилась varying-ность либо длина
		if (!expression.isVarying() && (oldVarying || oldLength != expression.getLength())) {
			// Old fixed length 10 to new fixed length 10 skips the cast, while an old varying
			// value of the same length is still cast.
			result = cast(result, fixedLengthStringType.apply(expression.getLength()));
		}

		// если новый тип varying, а до этого был не varying, то способа реализации нет
		if (expression.isVarying() && !oldVarying) {
			// Thrown only when the target is varying and the source is fixed; any substring built
			// above is then discarded.
			throw new UnsupportedEvaluableException(
					Messages.unsupported_change_varying(), expression);
		}

		return result;
	}

}
