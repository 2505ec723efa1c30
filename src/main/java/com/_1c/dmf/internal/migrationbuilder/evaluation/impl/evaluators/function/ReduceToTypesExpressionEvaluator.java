/*
 * Compiles a reduce-to-types expression into a row function by compiling its operand and handing
 * that function back unchanged. The reduction adds no per-row work of its own.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.ReduceToTypesExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@link IExpressionEvaluator} для {@link ReduceToTypesExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */
public class ReduceToTypesExpressionEvaluator
    implements IExpressionEvaluator<
        ReduceToTypesExpression,
        Function<IRow, Object>,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    /**
     * Returns the expression class this evaluator handles, so it can be matched to
     * ReduceToTypesExpression nodes.
     */
    @Override
    public Class<ReduceToTypesExpression> evaluableType() {
        return ReduceToTypesExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(
        DataTypeColumnKind part,
        ReduceToTypesExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

        // The caller's column part is passed through, so the operand is compiled for the same
        // part. Its function is returned without wrapping, casting or checking.
        return context.evaluate(part, expression.getOperand());
    }
}
