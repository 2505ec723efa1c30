/*
 * Compiles the undefined constant into a row function returning DataTypeKind.UNDEFINED for every
 * row, whatever the column part or context.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.UndefinedConstExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link UndefinedConstExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */
public class UndefinedConstExpressionEvaluator
    implements IExpressionEvaluator<
        UndefinedConstExpression,
        Function<IRow, Object>,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<UndefinedConstExpression> evaluableType() {
        return UndefinedConstExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(
        DataTypeColumnKind part,
        UndefinedConstExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

        // The enum constant is the value itself; the row and part are ignored. The intersection
        // cast keeps the lambda Serializable.
        return (Function<IRow, Object> & Serializable) row -> DataTypeKind.UNDEFINED;
    }
}
