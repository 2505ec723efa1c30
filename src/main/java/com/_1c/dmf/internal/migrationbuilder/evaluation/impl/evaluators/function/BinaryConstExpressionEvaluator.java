/*
 * Produces a function that returns the binary constant of the expression for every row. The
 * function ignores both the row and the column kind.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.BinaryConstExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.inject.Inject;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class BinaryConstExpressionEvaluator
		implements IExpressionEvaluator<BinaryConstExpression, Function<IRow, Object>, //
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Inject
	private ISqlConstantGenerator constantGenerator;

	@Override
	public Class<BinaryConstExpression> evaluableType() {
		return BinaryConstExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, BinaryConstExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
		// The array is read once at build time. The same array instance is then returned for every
		// row, so any change to its contents shows up in all later results.
		byte[] binaryValue = expression.getBinaryValue();
		return (Function<IRow, Object> & Serializable) row -> binaryValue;
	}

}
