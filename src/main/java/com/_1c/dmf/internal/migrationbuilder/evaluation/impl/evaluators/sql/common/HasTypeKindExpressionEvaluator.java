/*
 * Turns a model test of the form "does this value hold type kind K?" into SQL. The test becomes a
 * constant whenever the declared types settle the answer. Otherwise it compares the value's TYPE
 * column with K.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.HasTypeKindExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

import static com._1c.dmf.sql.expressions.SqlExpressions.eq;

public class HasTypeKindExpressionEvaluator
        implements IBooleanExpressionEvaluator<HasTypeKindExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<HasTypeKindExpression> evaluableType() {
        return HasTypeKindExpression.class;
    }

    @Override
    public SqlExpression evaluate(HasTypeKindExpression expression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // Example: if the types are {NUMERIC, DATETIME} and the test asks for REF, the result is
        // constant false and no column is read.
        if (!expression.getExpression().getTypes().hasType(expression.getTypeKind())) { return constantGenerator.alwaysFalse(); }
        // Only one declared type remains here, and it must be the one asked for, so the answer is
        // constant true.
        if (expression.getExpression().getTypes().isSingleType()) { return constantGenerator.alwaysTrue(); }
        // Example: if the types are {NUMERIC, DATETIME} and the test asks for NUMERIC, the result
        // is TYPE = type(NUMERIC), decided per row.
        return eq(context.evaluate(DataTypeColumnKind.TYPE, expression.getExpression()), constantGenerator.type(expression.getTypeKind()));
    }
}
