/*
 * Maps a parent-reference expression in the model to the SQL expression that reads the
 * parent-reference column of the referenced entity's row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.ParentRefColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.ParentRefExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class ParentRefExpressionEvaluator
	implements IExpressionEvaluator<ParentRefExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<ParentRefExpression> evaluableType() {
	return ParentRefExpression.class;
    }

    @Override
    public SqlExpression evaluate(final DataTypeColumnKind part, final ParentRefExpression expression,
	    final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	// The column is described by the name of the referenced entity's parent, so getParent must
	// return non-null here or the chain throws. The requested part is not used.
	return context.createFromRow(expression.getEntityReference(), ParentRefColumnInfo.parentRefColumn(expression.getEntityReference().getEntity().getParent().getName()));
    }
}
