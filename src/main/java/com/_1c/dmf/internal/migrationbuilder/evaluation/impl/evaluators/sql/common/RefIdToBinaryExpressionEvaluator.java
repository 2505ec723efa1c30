/*
 * Evaluates a conversion of a reference to binary by reading the reference id of its operand.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.RefIdToBinaryExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class RefIdToBinaryExpressionEvaluator
	implements IExpressionEvaluator<RefIdToBinaryExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<RefIdToBinaryExpression> evaluableType() {
	return RefIdToBinaryExpression.class;
    }

    @Override
    public SqlExpression evaluate(final DataTypeColumnKind part, final RefIdToBinaryExpression expression,
	    final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	// The caller's part is replaced with REF_ID, so the result is the operand's reference id
	// expression whatever part was requested. No extra conversion is added in SQL.
	return context.evaluate(DataTypeColumnKind.REF_ID, expression.getOperand());
    }
}
