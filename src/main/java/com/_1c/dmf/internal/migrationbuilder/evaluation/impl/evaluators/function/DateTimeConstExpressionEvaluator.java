/*
 * Turns a fixed date-time value held by the expression into a row function that returns that value
 * for every row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.DateTimeConstExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.inject.Inject;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Реализация выражения константной даты со временем
 */
public class DateTimeConstExpressionEvaluator implements IExpressionEvaluator<DateTimeConstExpression,
                                                                              Function<IRow, Object>,
		                                                                      IEvaluationContext<Function<IRow, Object>,
		                                                                                         Predicate<IRow>,
		                                                                                         Function<IRow, IRowSet>>> {

	@Inject
	private ISqlConstantGenerator constantGenerator;

	@Override
	public Class<DateTimeConstExpression> evaluableType() {
		return DateTimeConstExpression.class;
	}

	/**
	 * The value is read once when evaluate runs and is captured by the Serializable lambda, so
	 * every row receives the identical LocalDateTime instance. Because LocalDateTime is immutable,
	 * callers sharing that instance cannot affect each other. The part and context arguments play
	 * no role. A null value in the expression is simply returned as null for every row.
	 */
	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, DateTimeConstExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
			Function<IRow, IRowSet>> context) {
		LocalDateTime date = expression.getDateTimeValue();
		return (Function<IRow, Object> & Serializable)row -> date;
	}

}
