/*
 * Compiles a try-parse-to-number expression. One DecimalFormat is configured at build time from
 * the injected NumericFormat's separators and sign affixes, with BigDecimal results. Each row's
 * operand text is parsed with that format, and the result is kept only if the whole string was
 * consumed; otherwise, or for null text, the value is null.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.common.locale.NumericFormat;
import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.TryParseNumericExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.inject.Inject;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link TryParseNumericExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 * {@link NumericFormat}
 */

public class TryParseNumericExpressionEvaluator
    implements IExpressionEvaluator<
        TryParseNumericExpression,
        Function<IRow, Object>,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    private final NumericFormat numericFormat;

    @Inject
    public TryParseNumericExpressionEvaluator(NumericFormat numericFormat) {
        this.numericFormat = numericFormat;
    }

    @Override
    public Class<TryParseNumericExpression> evaluableType() {
        return TryParseNumericExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(
        DataTypeColumnKind part,
        TryParseNumericExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

        Function<IRow, String> operand = Functions.castResult(
            context.evaluate(expression.getOperand())
        );
        // setParseBigDecimal makes parse return BigDecimal, so decimal fractions are kept exactly
        // instead of becoming double.
        DecimalFormat format = new DecimalFormat();
        format.setParseBigDecimal(true);
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        // Only the first character of each separator string is used. An empty separator string
        // makes charAt throw at build time. Example: decimal ',' and grouping '.' parse "1.234,5"
        // as 1234.5.
        symbols.setDecimalSeparator(numericFormat.getDecimalSeparator().charAt(0));
        symbols.setGroupingSeparator(numericFormat.getGroupingSeparator().charAt(0));
        format.setDecimalFormatSymbols(symbols);
        // The prefixes and suffixes must appear in the text for parse to accept it as positive or
        // negative, so they come straight from the configured format.
        format.setPositivePrefix(numericFormat.getPositivePrefix());
        format.setPositiveSuffix(numericFormat.getPositiveSuffix());
        format.setNegativePrefix(numericFormat.getNegativePrefix());
        format.setNegativeSuffix(numericFormat.getNegativeSuffix());
        return (Function<IRow, Object> & Serializable) r -> {
            String text = operand.apply(r);
            if (text == null) {
                return null;
            }
            // a DecimalFormat is not thread-safe: each row parses with its own copy
            ParsePosition position = new ParsePosition(0);
            Number number = ((DecimalFormat) format.clone()).parse(text, position);
            // A partial parse is rejected: for "12abc" parsing stops at index 2, not 5, giving
            // null. For "" parse returns null anyway.
            return position.getIndex() == text.length() ? number : null;
        };
    }
}
