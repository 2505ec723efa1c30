/*
 * Maps an internal-key expression in the model to the SQL expression that reads the internal key
 * column of the referenced entity's row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.InternalKeyColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.InternalKeyExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class InternalKeyExpressionEvaluator
	implements IExpressionEvaluator<InternalKeyExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<InternalKeyExpression> evaluableType() {
	return InternalKeyExpression.class;
    }

    /**
     * The requested part is not used. context.createFromRow receives the entity reference and the
     * internal key column description and returns the column expression, so the table the column
     * comes from is decided by the context.
     */
    @Override
    public SqlExpression evaluate(final DataTypeColumnKind part, final InternalKeyExpression expression,
	    final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	return context.createFromRow(expression.getEntityReference(), InternalKeyColumnInfo.internalKeyColumn());
    }
}
