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
import java.text.ParseException;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link TryParseNumericExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 * Нет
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
        return (Function<IRow, Object> & Serializable) r -> {
            try {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setParseBigDecimal(true);
                String text = operand.apply(r);
                return text == null ? null : decimalFormat.parse(text);
            } catch (ParseException e) {
                return null;
            }
        };
    }
}
