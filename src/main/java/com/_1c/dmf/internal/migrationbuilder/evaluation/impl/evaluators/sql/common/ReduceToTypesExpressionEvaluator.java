/*
 * Evaluates a type-narrowing expression in the model by evaluating its operand unchanged, so the
 * narrowing adds no SQL of its own.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.ReduceToTypesExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class ReduceToTypesExpressionEvaluator
	implements IExpressionEvaluator<ReduceToTypesExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<ReduceToTypesExpression> evaluableType() {
	return ReduceToTypesExpression.class;
    }

    @Override
    public SqlExpression evaluate(final DataTypeColumnKind part, final ReduceToTypesExpression expression,
	    final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	// The requested part is passed straight through, so the operand's evaluator decides which
	// column is produced for it.
	return context.evaluate(part, expression.getOperand());
    }
}
