/*
 * Builds an SQL IS NULL test for a model expression, choosing which stored column of the
 * expression is tested based on its declared types.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.isNull;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.expressions.IsNullExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class IsNullExpressionEvaluator
	implements IBooleanExpressionEvaluator<IsNullExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<IsNullExpression> evaluableType() {
	return IsNullExpression.class;
    }

    @Override
    public SqlExpression evaluate(final IsNullExpression expression,
	    final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	final DataTypeList types = expression.getExpression().getTypes();
	// Each type case tests a different column. A single REF type is tested on its REF_ID column,
	// and any other single type is tested on its plain evaluation. An expression with several
	// types is tested on its TYPE column, so a value typed as both number and string counts as
	// null when its TYPE column is null.
	return isNull(types.isSingleType()
		? types.getSingleType().getKind().equals(DataTypeKind.REF)
			? context.evaluate(DataTypeColumnKind.REF_ID, expression.getExpression())
			: context.evaluate(expression.getExpression())
		: context.evaluate(DataTypeColumnKind.TYPE, expression.getExpression()));
    }
}
