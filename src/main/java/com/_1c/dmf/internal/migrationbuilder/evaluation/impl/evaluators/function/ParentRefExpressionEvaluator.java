/*
 * Builds a row accessor for a parent reference expression. The parent-ref column descriptor is
 * named after the referenced entity's parent, and the context creates the function that reads that
 * column from each row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.ParentRefColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.ParentRefExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

public class ParentRefExpressionEvaluator implements
	IExpressionEvaluator<ParentRefExpression, Function<IRow, Object>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<ParentRefExpression> evaluableType() {
	return ParentRefExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(DataTypeColumnKind part, ParentRefExpression expression,
	    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
	// The parent name is looked up once while building, not per row, and the part argument is
	// ignored, so every column kind gives the same read.
	return context.createFromRow(expression.getEntityReference(), ParentRefColumnInfo
		.parentRefColumn(expression.getEntityReference().getEntity().getParent().getName()));
    }

}
