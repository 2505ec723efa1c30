/*
 * Converts a numeric operand to text per row. The operand is evaluated through the context, and
 * either its plain toString is returned or an ICU DecimalFormat is configured from the injected
 * NumericFormat settings: separators, grouping sizes, sign prefixes and suffixes, with no digit
 * limits. The settings are read each time evaluate is called and captured by the returned
 * function, so a built function keeps the settings that held when it was built.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.common.locale.NumericFormat;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.NumericToStringExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.inject.Inject;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class NumericToStringExpressionEvaluator implements
	IExpressionEvaluator<NumericToStringExpression, Function<IRow, Object>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    /**
     * Used as both the integer and fraction digit limits below, so formatting never drops digits.
     */
    private static final int INT_MAX = Integer.MAX_VALUE;
    private final NumericFormat numericFormat;

    @Inject
    public NumericToStringExpressionEvaluator(NumericFormat numericFormat) {
	this.numericFormat = numericFormat;
    }

    @Override
    public Class<NumericToStringExpression> evaluableType() {
	return NumericToStringExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(DataTypeColumnKind part, NumericToStringExpression expression,
	    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
	// Copying the settings into locals means the lambda captures these values rather than the
	// format object, so later changes to that object do not reach an already built function.
	String decimalSeparator = numericFormat.getDecimalSeparator();
	String groupingSeparator = numericFormat.getGroupingSeparator();
	Integer groupingSize = numericFormat.getGroupingSize();
	Integer secondaryGroupingSize = numericFormat.getSecondaryGroupingSize();
	String positivePrefix = numericFormat.getPositivePrefix();
	String positiveSuffix = numericFormat.getPositiveSuffix();
	String negativePrefix = numericFormat.getNegativePrefix();
	String negativeSuffix = numericFormat.getNegativeSuffix();

	Function<IRow, Object> operand = context.evaluate(expression.getOperand());

	// With format options ignored, the operand's toString is used, so a BigDecimal 1234.50 stays
	// "1234.50"; otherwise the formatter below is used.
	return expression.isIgnoreFormatOptions() ? (Function<IRow, Object> & Serializable) row -> operand.apply(row).toString() : (Function<IRow, Object> & Serializable) row ->
	{
	    // A fresh formatter and symbol set are created on each row, so no formatter instance is
	    // shared between calls.
	    DecimalFormat decimalFormat = new DecimalFormat();

	    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
	    // Only the first character of each separator string is used; an empty separator string
	    // makes charAt throw StringIndexOutOfBoundsException.
	    decimalFormatSymbols.setDecimalSeparator(decimalSeparator.charAt(0));
	    decimalFormatSymbols.setGroupingSeparator(groupingSeparator.charAt(0));

	    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

	    // The Integer sizes are unboxed here, so a null size throws NullPointerException; with
	    // sizes 3 and 2 and a ',' separator, 1234567 is grouped as 12,34,567.
	    decimalFormat.setGroupingSize(groupingSize);
	    decimalFormat.setSecondaryGroupingSize(secondaryGroupingSize);

	    decimalFormat.setPositivePrefix(positivePrefix);
	    decimalFormat.setPositiveSuffix(positiveSuffix);

	    decimalFormat.setNegativePrefix(negativePrefix);
	    decimalFormat.setNegativeSuffix(negativeSuffix);

	    // Minimum one integer digit and zero fraction digits: with a '.' decimal separator and
	    // primary and secondary grouping of 3, 1234.5 gives "1,234.5" and 0.25 keeps its leading
	    // zero as "0.25".
	    decimalFormat.setMaximumIntegerDigits(INT_MAX);
	    decimalFormat.setMinimumIntegerDigits(1);
	    decimalFormat.setMaximumFractionDigits(INT_MAX);
	    decimalFormat.setMinimumFractionDigits(0);

	    return decimalFormat.format(operand.apply(row));
	};
    }

}
