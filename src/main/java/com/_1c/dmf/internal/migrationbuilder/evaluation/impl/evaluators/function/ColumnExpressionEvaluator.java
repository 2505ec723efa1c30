/*
 * Turns a column reference into a per-row value function by delegating to the evaluation context.
 * The expression supplies the row source and the column name. The row source is asked for that
 * column's types. The name, the types and the requested part are then packed into a ColumnInfo and
 * passed to context.createFromRow.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.ColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.ColumnExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Реализация выражения получения колонки из таблицы {@link IRowSet}
 */
public class ColumnExpressionEvaluator implements IExpressionEvaluator<ColumnExpression,
                                                                       Function<IRow, Object>,
		                                                               IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Class<ColumnExpression> evaluableType() {
		return ColumnExpression.class;
	}

	/**
	 * The part argument goes straight into ColumnInfo, so the same column can yield different
	 * functions for different parts. getRowSource is read twice: once to pass the source to
	 * createFromRow and once to look up the column types.
	 */
	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, ColumnExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
		return context.createFromRow(expression.getRowSource(), ColumnInfo.column(expression.getColumnName(),
				expression.getRowSource().getColumnTypes(expression.getColumnName()), part));
	}

}
