/*
 * Compiles a reference constant into a row function that returns the same UUID for every row. The
 * UUID is read from the expression once, when the function is built, not on each row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.RefConstExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.inject.Inject;

import java.io.Serializable;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link RefConstExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */
public class RefConstExpressionEvaluator
    implements IExpressionEvaluator<
        RefConstExpression,
        Function<IRow, Object>,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<RefConstExpression> evaluableType() {
        return RefConstExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(
        DataTypeColumnKind part,
        RefConstExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

        // The reference id is read here, at build time, so the lambda captures only the UUID and
        // not the expression.
        UUID refId = expression.getRefValue().getRefId();
        // The row argument is ignored. The intersection cast makes the lambda Serializable as well
        // as a Function, so the compiled expression can be serialized along with whatever holds
        // it.
        return (Function<IRow, Object> & Serializable) row -> refId;
    }
}
