/*
 * Evaluates a numeric constant to a function that returns the same BigDecimal for every row. The
 * value is taken from the expression while building, and the requested column part does not change
 * it.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.NumericConstExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.inject.Inject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.function.Function;
import java.util.function.Predicate;

public class NumericConstExpressionEvaluator implements
	IExpressionEvaluator<NumericConstExpression, Function<IRow, Object>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<NumericConstExpression> evaluableType() {
	return NumericConstExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(DataTypeColumnKind part, NumericConstExpression expression,
	    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
	// Read once while building, so the lambda captures only this BigDecimal and not the expression
	// object.
	BigDecimal numericValue = expression.getNumericValue();
	// Every row gets this same value, whatever column part was asked for.
	return (Function<IRow, Object> & Serializable) row -> numericValue;
    }

}
