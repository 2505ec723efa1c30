/*
 * Turns model expressions and row sources into a target form. E is the result of ordinary
 * expressions, BE the result of boolean conditions, and SS the form of sub-sources returned inside
 * SubSourceResult.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;

import java.util.Map;

public interface IEvaluationContext<E, BE, SS> {

	CompatibilityMode compatibilityMode();

	int getRefCode(String tableName);

	BE evaluate(BooleanExpression expression);

	E evaluate(Expression expression);

	/**
	 * Evaluates an expression with a column kind given as well as the expression itself.
	 */
	E evaluate(DataTypeColumnKind dataTypeColumnKind, Expression expression);

	<T extends DataTypeColumnInfo> E createFromRow(RowSource rowSource, T columnInfo);

	SubSourceResult<E, SS> createRowSource(RowSource rowSource, Map<String, Expression> subSourceExpressions);

}
