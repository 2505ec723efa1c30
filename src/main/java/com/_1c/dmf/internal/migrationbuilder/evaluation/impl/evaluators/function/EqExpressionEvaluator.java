/*
 * Builds a row predicate for an equality expression, choosing at build time between a reference
 * comparison and a general value comparison. Only the left operand's declared type is inspected.
 * When its single type kind is REF, compareRefs compares the two reference columns pair by pair.
 * Otherwise both sides are evaluated as whole values and compared by V8Objects.valueEquals. Both
 * branches get their column functions from the shared evaluation context before any row is seen.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.common.V8Objects;
import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.EqExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

public class EqExpressionEvaluator
    implements IBooleanExpressionEvaluator<EqExpression, Predicate<IRow>,
    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
        Function<IRow, IRowSet>>>
{
    @Override
    public Class<EqExpression> evaluableType()
    {
        return EqExpression.class;
    }

    @Override
    public Predicate<IRow> evaluate(EqExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context)
    {
        // The branch depends on the left side alone, so when the left is a REF the right side must
        // also yield REF_TABLE_ID and REF_ID columns.
        if (expression.getLeft().getTypes().getSingleType().getKind().equals(DataTypeKind.REF))
        {
            return compareRefs(expression.getLeft(), expression.getRight(), context);
        }

        Function<IRow, Object> leftFunction = context.evaluate(expression.getLeft());
        Function<IRow, Object> rightFunction = context.evaluate(expression.getRight());

        return (Predicate<IRow> & Serializable) row ->
        {
            Object left = leftFunction.apply(row);
            Object right = rightFunction.apply(row);
            return V8Objects.valueEquals(left, right);
        };
    }

    private Predicate<IRow> compareRefs(Expression leftRef, Expression rightRef,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, ?> context)
    {
        Function<IRow, Integer> leftRefTableId = Functions.castResult(context.evaluate(
            DataTypeColumnKind.REF_TABLE_ID, leftRef));
        Function<IRow, UUID> leftRefId = Functions.castResult(context.evaluate(
            DataTypeColumnKind.REF_ID, leftRef));
        Function<IRow, Integer> rightRefTableId = Functions.castResult(context.evaluate(
            DataTypeColumnKind.REF_TABLE_ID, rightRef));
        Function<IRow, UUID> rightRefId = Functions.castResult(context.evaluate(
            DataTypeColumnKind.REF_ID, rightRef));

        // The references are equal only when both the table id and the id match. Objects.equals
        // treats two nulls as equal, so two null references compare equal.
        return (Predicate<IRow> & Serializable) row ->
            Objects.equals(leftRefTableId.apply(row), rightRefTableId.apply(row))
            && Objects.equals(leftRefId.apply(row), rightRefId.apply(row));
    }
}
