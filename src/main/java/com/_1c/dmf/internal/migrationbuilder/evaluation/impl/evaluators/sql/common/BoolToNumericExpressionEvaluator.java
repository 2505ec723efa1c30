/*
 * Converts a boolean operand, already evaluated by the unary base class, into the numbers 1 and 0
 * with an SQL CASE expression.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.case_;
import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.expressions.SqlExpressions.else_;
import static com._1c.dmf.sql.expressions.SqlExpressions.eq;
import static com._1c.dmf.sql.expressions.SqlExpressions.then;
import static com._1c.dmf.sql.expressions.SqlExpressions.when;

import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.model.expressions.BoolToNumericExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

/**
 * Вычисление выражений преобразования типа Boolean в Numeric
 */
public class BoolToNumericExpressionEvaluator extends UnaryExpressionEvaluator<BoolToNumericExpression> {

    /**
     * Used only to build the true literal for the comparison.
     */
    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<BoolToNumericExpression> evaluableType() {
        return BoolToNumericExpression.class;
    }

    @Override
    protected SqlExpression evaluateUnary(SqlExpression operand,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // The operand is compared with the generator's true literal rather than used directly as
        // the condition. True gives 1 and false gives 0. A NULL operand also gives 0, because a
        // comparison with NULL is not true and falls through to ELSE.
        return case_(else_(constant(0)),
                when(eq(operand, constantGenerator.bool(true)), then(constant(1))));
    }

}
