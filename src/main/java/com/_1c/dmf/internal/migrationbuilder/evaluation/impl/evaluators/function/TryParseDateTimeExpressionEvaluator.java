/*
 * Compiles a try-parse-to-date-time expression. Each non-null input string is parsed as a
 * LocalDateTime with the injected pattern, and any parse failure yields null instead of an error.
 * Operand compilation and null handling come from UnaryExpressionEvaluator.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.DateTimeFormat;
import com._1c.dmf.model.expressions.TryParseDateTimeExpression;
import com.google.inject.Inject;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.function.Function;

/**
 * {@link IExpressionEvaluator} для {@link TryParseDateTimeExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */

public class TryParseDateTimeExpressionEvaluator
    extends UnaryExpressionEvaluator<TryParseDateTimeExpression, String> {
    private final String dateTimeFormat;

    @Inject
    public TryParseDateTimeExpressionEvaluator(@DateTimeFormat String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    @Override
    public Class<TryParseDateTimeExpression> evaluableType() {
        return TryParseDateTimeExpression.class;
    }

    @Override
    protected Function<String, Object> evaluateUnary() {

        // A local copy makes the lambda capture only the pattern string, not the evaluator.
        String dateTimeFormat = this.dateTimeFormat;

        return (Function<String, Object> & Serializable) str -> {
            Object result;
            try {
                // The formatter is built from the pattern on every call. An invalid pattern makes
                // ofPattern throw IllegalArgumentException, which is not caught here.
                result = LocalDateTime.parse(str, DateTimeFormatter.ofPattern(dateTimeFormat));
            } catch (DateTimeParseException e) {
                // Text that does not match the pattern, or a pattern without the time fields
                // LocalDateTime needs, raises DateTimeParseException and becomes null.
                result = null;
            }

            return result;
        };
    }
}
