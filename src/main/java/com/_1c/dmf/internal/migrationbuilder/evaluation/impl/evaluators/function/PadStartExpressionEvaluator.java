/*
 * Pads a string operand on the left to a fixed length per row. The operand is evaluated through
 * the context and the length and pad character are taken from the expression while building;
 * strings longer than the length are cut to their trailing characters.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.PadStartExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class PadStartExpressionEvaluator implements
	IExpressionEvaluator<PadStartExpression, Function<IRow, Object>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<PadStartExpression> evaluableType() {
	return PadStartExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(DataTypeColumnKind part, PadStartExpression expression,
	    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
	Function<IRow, String> operand = Functions.castResult(context.evaluate(expression.getStringExpression()));
	// Length and pad character are read once here, so the lambda captures plain values.
	int length = expression.getLength();
	char padChar = expression.getPadChar();
	return (Function<IRow, Object> & Serializable) (row -> {
	    String str = operand.apply(row);
	    // Null stays null; a shorter string is left-padded and any other keeps its last length
	    // characters: with length 5 and '0', "42" becomes "00042" and "1234567" becomes "34567".
	    return str == null ? null : str.length() < length ? Strings.padStart(str, length, padChar)
		    : str.substring(str.length() - length, str.length());
	});
    }

}
