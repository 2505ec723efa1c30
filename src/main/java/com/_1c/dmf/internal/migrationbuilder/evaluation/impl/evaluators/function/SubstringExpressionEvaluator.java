/*
 * Compiles a substring expression into a row function. The operand is compiled as a
 * String-yielding function. The start and end bounds are computed once from the expression, then
 * clamped per row against each string's length, so a short string gives a shorter or empty result
 * instead of an exception.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.SubstringExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link SubstringExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */

public class SubstringExpressionEvaluator
        implements IExpressionEvaluator<
        SubstringExpression,
        Function<IRow, Object>,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<SubstringExpression> evaluableType() {
        return SubstringExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(
            DataTypeColumnKind part,
            SubstringExpression expression,
            IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

        Function<IRow, String> operand = Functions.castResult(
                context.evaluate(expression.getExpression())
        );
        // The start is used directly as a zero-based index for String.substring.
        int startPosition = expression.getStartPosition();
        // End index is exclusive: start 2 with length 3 gives endIndex 5, so characters 2, 3 and 4
        // are taken.
        int endIndex = startPosition + expression.getLength();

        return (Function<IRow, Object> & Serializable) r -> {
            String str = operand.apply(r);
            // Trace with start 2, length 3: "abcdef" gives "cde"; "abc" has length 3 < 5, so it
            // gives "c"; "ab" has start 2 >= 2, so it gives ""; a null operand gives null.
            return str == null ? null : startPosition >= str.length() ? "" : endIndex <= str.length()
                    ? str.substring(startPosition, endIndex)
                    : str.substring(startPosition);
        };
    }
}
