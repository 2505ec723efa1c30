/*
 * Builds a row predicate that tests whether a value's runtime type kind equals a fixed kind. The
 * inner expression's TYPE column function is obtained once from the context, and the kind is read
 * once at build time. Each row then costs one column read and one equals call.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.HasTypeKindExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class HasTypeKindExpressionEvaluator
    implements IBooleanExpressionEvaluator<HasTypeKindExpression, Predicate<IRow>,
    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>
{
    @Override
    public Class<HasTypeKindExpression> evaluableType()
    {
        return HasTypeKindExpression.class;
    }

    @Override
    public Predicate<IRow> evaluate(HasTypeKindExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context)
    {
        Function<IRow, DataTypeKind> type = Functions.castResult(context.evaluate(DataTypeColumnKind.TYPE, expression.getExpression()));

        DataTypeKind typeKind = expression.getTypeKind();

        // Only the exact kind taken from the expression matches; any other kind gives false.
        return (Predicate<IRow> & Serializable) row -> type.apply(row).equals(typeKind);
    }
}
