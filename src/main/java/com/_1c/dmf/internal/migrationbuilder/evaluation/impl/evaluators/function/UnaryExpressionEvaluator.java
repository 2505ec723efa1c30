/*
 * Base class for single-operand evaluators. evaluate compiles the operand without a column part
 * and retypes it to the subclass's input type P. It takes the per-value function from the
 * evaluateUnary hook and composes the two into a row function. Subclasses only implement
 * evaluateUnary and evaluableType.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.UnaryExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link UnaryExpression}
 *
 */

public abstract class UnaryExpressionEvaluator<T extends UnaryExpression, P>
    implements IExpressionEvaluator<
        T,
        Function<IRow, Object>,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Function<IRow, Object> evaluate(
        DataTypeColumnKind part,
        T expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

        Function<IRow, P> operand = Functions.castResult(
            context.evaluate(expression.getOperand())
        );

        // The hook is called once per compiled expression, not once per row.
        Function<P, Object> function = evaluateUnary();

        // For a nullable expression, a null operand short-circuits to null before the subclass
        // function runs. Otherwise the function receives null as is, and must handle it itself.
        return expression.isNullable()
            ? Functions.compose(operand, (Function<P, Object> & Serializable)
            o -> o == null ? null : function.apply(o))
            : Functions.compose(operand, function);
    }

    /**
     * Returns the function applied to each non-short-circuited operand value. It must be
     * Serializable if the composed function is to serialize.
     */
    protected abstract Function<P, Object> evaluateUnary();
}
