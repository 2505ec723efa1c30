/*
 * Builds evaluation contexts in two flavors, each around a source holder whose type parameters
 * match. The SQL flavor yields SQL expressions and select table sources. The function flavor
 * yields functions of a row, row predicates and functions from a row to a row set.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

import java.util.function.Function;
import java.util.function.Predicate;

public interface IEvaluationContextFactory {

	IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> createSqlContext(
			ISourceHolder<SqlExpression, SelectTableSource> sourceHolder);

	IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> createFunctionContext(
			ISourceHolder<Function<IRow, Object>, Function<IRow, IRowSet>> sourceHolder);
}
