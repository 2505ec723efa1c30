/*
 * Builds SQL equality between two model expressions. When the left side is a ref, it compares the
 * two ref column parts separately. In every other case it compares the default SQL forms of the
 * two sides.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.EqExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

import static com._1c.dmf.sql.expressions.SqlExpressions.and;
import static com._1c.dmf.sql.expressions.SqlExpressions.eq;

public class EqExpressionEvaluator implements IBooleanExpressionEvaluator<EqExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<EqExpression> evaluableType() {
        return EqExpression.class;
    }

    @Override
    public SqlExpression evaluate(EqExpression expression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // Only the left side's single type decides the path, and the right side is assumed to
        // match it.
        if (expression.getLeft().getTypes().getSingleType().getKind().equals(DataTypeKind.REF))
            return compareRefs(expression.getLeft(), expression.getRight(), context);

        // For non-ref values each side is built through the context's part-less overload.
        return eq(context.evaluate(expression.getLeft()), context.evaluate(expression.getRight()));
    }

    private SqlExpression compareRefs(Expression leftRef, Expression rightRef, IEvaluationContext<SqlExpression, SqlExpression, ?> context) {
        // A ref is held in two columns, so two refs are equal only when their table ids match and
        // their ids match. The two equalities are joined with AND.
        return and(eq(context.evaluate(DataTypeColumnKind.REF_TABLE_ID, leftRef), context.evaluate(DataTypeColumnKind.REF_TABLE_ID, rightRef)),
                eq(context.evaluate(DataTypeColumnKind.REF_ID, leftRef), context.evaluate(DataTypeColumnKind.REF_ID, rightRef)));
    }
}
