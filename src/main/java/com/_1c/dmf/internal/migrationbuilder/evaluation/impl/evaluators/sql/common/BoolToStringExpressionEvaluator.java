/*
 * Converts a boolean operand into one of two injected display strings with an SQL CASE expression,
 * comparing the operand with the true literal from the constant generator.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.case_;
import static com._1c.dmf.sql.expressions.SqlExpressions.else_;
import static com._1c.dmf.sql.expressions.SqlExpressions.eq;
import static com._1c.dmf.sql.expressions.SqlExpressions.then;
import static com._1c.dmf.sql.expressions.SqlExpressions.when;

import com._1c.dmf.internal.migrationbuilder.FalseName;
import com._1c.dmf.internal.migrationbuilder.TrueName;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.model.expressions.BoolToStringExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

/**
 * Вычисление выражений преобразования типа Boolean в String
 */
public class BoolToStringExpressionEvaluator extends UnaryExpressionEvaluator<BoolToStringExpression> {

    private final String trueName;
    private final String falseName;

    @Inject
    private ISqlConstantGenerator constantGenerator;

    /**
     * The constructor receives the two names, while Guice fills the constant generator field after
     * construction.
     */
    @Inject
    public BoolToStringExpressionEvaluator(@TrueName String trueName, @FalseName String falseName) {
        this.trueName = trueName;
        this.falseName = falseName;
    }

    @Override
    public Class<BoolToStringExpression> evaluableType() {
        return BoolToStringExpression.class;
    }

    @Override
    protected SqlExpression evaluateUnary(SqlExpression operand,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // True maps to trueName, while false and a NULL operand both map to falseName, since a
        // comparison with NULL is not true and falls through to ELSE.
        return case_(else_(constantGenerator.string(falseName)), when(eq(operand, constantGenerator.bool(true)), then(constantGenerator.string(trueName))));
    }

}
