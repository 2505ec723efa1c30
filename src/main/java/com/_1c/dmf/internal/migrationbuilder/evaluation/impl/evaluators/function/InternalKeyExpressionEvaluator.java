/*
 * Builds a row accessor for an internal-key reference expression. It hands the referenced entity
 * and the internal-key column descriptor to the evaluation context, and the context produces the
 * function that reads that column from each row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.InternalKeyColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.InternalKeyExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

public class InternalKeyExpressionEvaluator implements
	IExpressionEvaluator<InternalKeyExpression, Function<IRow, Object>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<InternalKeyExpression> evaluableType() {
	return InternalKeyExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(DataTypeColumnKind part, InternalKeyExpression expression,
	    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
	// The part argument is not consulted, so every requested column kind yields the same
	// internal-key read; the function returned is the context's own, not a lambda built here.
	return context.createFromRow(expression.getEntityReference(), InternalKeyColumnInfo.internalKeyColumn());

    }

}
