/*
 * Compiles a reference-type constant into a row function returning a fixed int code. The context
 * resolves the code from the expression's reference name once, when the function is built.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.RefTypeConstExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link RefTypeConstExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */
public class RefTypeConstExpressionEvaluator
    implements IExpressionEvaluator<
        RefTypeConstExpression,
        Function<IRow, Object>,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<RefTypeConstExpression> evaluableType() {
        return RefTypeConstExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(
        DataTypeColumnKind part,
        RefTypeConstExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

        // The lookup runs at build time, once per compiled expression, so per-row calls do no name
        // resolution.
        int refCode = context.getRefCode(expression.getReferenceName());

        // The captured int is boxed to an Integer on return and is the same for every row; the row
        // is ignored.
        return (Function<IRow, Object> & Serializable) r -> refCode;
    }
}
