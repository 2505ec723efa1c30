/*
 * Evaluates an IN expression by rewriting it, with no logic of its own.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.InExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

public class InExpressionEvaluator
    implements IBooleanExpressionEvaluator<InExpression, Predicate<IRow>,
    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>
{
    @Override
    public Class<InExpression> evaluableType()
    {
        return InExpression.class;
    }

    @Override
    public Predicate<IRow> evaluate(InExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context)
    {
        // The expression returned by toOrEquals is handed back to the context. Null and type
        // handling therefore come from whichever evaluators the context selects for the rewritten
        // expression.
        return context.evaluate(expression.toOrEquals());
    }
}
