/*
 * Turns a call expression into a row function that applies the expression's own Java function to
 * the values of its arguments. The argument functions are built once through the context. For each
 * row they are applied in order, and their results are passed as an Object array in argument
 * order, so a call with no arguments receives an empty array.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.FunctionExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class FunctionExpressionEvaluator
    implements IExpressionEvaluator<FunctionExpression, Function<IRow, Object>,
    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>
{
    @Override
    public Class<FunctionExpression> evaluableType()
    {
        return FunctionExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(DataTypeColumnKind part,
        FunctionExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
            Function<IRow, IRowSet>> context)
    {
        List<Function<IRow, Object>> args = expression.getArguments().stream()
            .map(context::evaluate)
            .collect(Collectors.toList());

        Function<Object[], Object> function = expression.getFunction();

        // Every argument is computed on every row before the function sees any of them.
        return (Function<IRow, Object> & Serializable) row -> function.apply(args.stream()
            .map(arg -> arg.apply(row))
            .toArray());
    }
}
