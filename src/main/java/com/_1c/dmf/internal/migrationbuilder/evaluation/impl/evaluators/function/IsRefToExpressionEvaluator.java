/*
 * Turns an is-ref-to expression into a row predicate. The reference operand is evaluated for its
 * table-code part, the allowed tables are resolved to integer codes through the context, and each
 * row is tested for membership of its code in that set.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.IsRefToExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class IsRefToExpressionEvaluator
	implements IBooleanExpressionEvaluator<IsRefToExpression, Predicate<IRow>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<IsRefToExpression> evaluableType() {
	return IsRefToExpression.class;
    }

    @Override
    public Predicate<IRow> evaluate(IsRefToExpression expression,
	    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
	// Requests only the REF_TABLE_ID part of the reference, so the function yields the table code
	// of each row, cast to Integer.
	Function<IRow, Integer> refTableId = Functions.castResult(context.evaluate(DataTypeColumnKind.REF_TABLE_ID,
	    expression.getExpression()));
	// Codes are resolved once while building, not per row; duplicate tables collapse into one set
	// entry.
	Set<Integer> tableSet = expression.getRefTables().stream().map(context::getRefCode)
	    .collect(Collectors.toSet());
	// Example: tables coded {3, 7} match rows whose table code is 3 or 7 and reject a row with
	// code 5.
	return (Predicate<IRow> & Serializable) row -> tableSet.contains(refTableId.apply(row));
    }

}
