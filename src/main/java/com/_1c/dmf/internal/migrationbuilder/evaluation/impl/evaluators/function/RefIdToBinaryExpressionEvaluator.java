/*
 * Compiles an expression that turns a reference id into bytes. The operand is compiled into a row
 * function typed as yielding UUID. Each row's UUID is then passed to
 * ReferenceIdHelper.referenceIdToByteArray, and the resulting byte array is the row's value.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.common.ReferenceIdHelper;
import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.RefIdToBinaryExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link RefIdToBinaryExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */
public class RefIdToBinaryExpressionEvaluator
    implements IExpressionEvaluator<
        RefIdToBinaryExpression,
        Function<IRow, Object>,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<RefIdToBinaryExpression> evaluableType() {
        return RefIdToBinaryExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(
        DataTypeColumnKind part,
        RefIdToBinaryExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

        // The operand is compiled through the overload that takes no column part, unlike
        // evaluators that forward their part. Its result is retyped to Function<IRow, UUID> so it
        // can feed the helper below.
        Function<IRow, UUID> operand = Functions.castResult(
            context.evaluate(expression.getOperand())
        );

        // The operand is applied on every row, so the conversion sees each row's own reference id.
        // Nothing is cached between rows.
        return (Function<IRow, Object> & Serializable) row ->
            ReferenceIdHelper.referenceIdToByteArray(operand.apply(row));
    }
}
