/*
 * Rewrites a numeric expression into SQL that fits a target length and precision. The operand is
 * evaluated through the context and then rounded when it loses fractional digits. It is floored at
 * zero when only non-negative values are allowed, and clamped to the largest value the target can
 * hold when digits are lost. Each step wraps the SQL built by the previous one, so the order of
 * the steps decides the result.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.abs;
import static com._1c.dmf.sql.expressions.SqlExpressions.case_;
import static com._1c.dmf.sql.expressions.SqlExpressions.else_;
import static com._1c.dmf.sql.expressions.SqlExpressions.gt;
import static com._1c.dmf.sql.expressions.SqlExpressions.lt;
import static com._1c.dmf.sql.expressions.SqlExpressions.multiply;
import static com._1c.dmf.sql.expressions.SqlExpressions.nullConditional;
import static com._1c.dmf.sql.expressions.SqlExpressions.round;
import static com._1c.dmf.sql.expressions.SqlExpressions.sign;
import static com._1c.dmf.sql.expressions.SqlExpressions.then;
import static com._1c.dmf.sql.expressions.SqlExpressions.when;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.expressions.AdjustNumericExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.math.BigDecimal;

public class AdjustNumericExpressionEvaluator
        implements IExpressionEvaluator<AdjustNumericExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    /**
     * Guice fills this field, so it is set only when the evaluator is created by the injector.
     */
    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<AdjustNumericExpression> evaluableType() {
        return AdjustNumericExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, AdjustNumericExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {

        // Assumes the operand has exactly one type; its length and precision describe the source
        // format that is compared with the target.
        DataType expressionType = expression.getNumericExpression().getTypes().getSingleType();
        // Вычисление количества цифр для целой части как разности общего числа цифр и дробной части
        int newIntPart = integerPart(expression.getLength(), expression.getPrecision());
        int oldIntPart = integerPart(expressionType.getLength(), expressionType.getPrecision());
        // The operand is evaluated without a column kind, so the part given to this method does
        // not reach it.
        SqlExpression value = context.evaluate(expression.getNumericExpression());

        // Largest magnitude the target can hold: length 5 and precision 2 give 3 integer digits
        // and "999.99". A length below the precision makes the repeat count negative, which
        // Strings.repeat rejects.
        SqlExpression max = constantGenerator
                .numeric(
                        new BigDecimal(Strings.repeat("9", newIntPart) + "."
                                + Strings.repeat("9", expression.getPrecision())));

        // Rounding comes before the clamp, so the bound is compared with the already shortened
        // value; 123.456 at precision 2 becomes 123.46.
        if (expression.getPrecision() < expressionType.getPrecision()) {
            value = round(value, constantGenerator.integer(expression.getPrecision()));
        }

        // Negative values become 0 before the clamp, so a floored value never reaches the negative
        // bound.
        if (expression.isPositive()) {
            value = case_(else_(value),
                    when(lt(value, constantGenerator.numeric(BigDecimal.ZERO)),
                            then(constantGenerator.numeric(BigDecimal.ZERO))));
        }

        // The clamp is added only when the target loses integer or fractional digits. With max
        // 999.99, 12345.6 becomes sign(12345.6) * 999.99 = 999.99, and -12345.6 becomes -999.99.
        if (newIntPart < oldIntPart || expression.getPrecision() < expressionType.getPrecision()) {
            value = case_(else_(value),
                    when(gt(abs(value), max), then(multiply(sign(value), max))));
        }

        // Nullable targets get the final expression wrapped by nullConditional; other targets get
        // it as is.
        return expression.isNullable() ? nullConditional(value) : value;
    }

    private int integerPart(int length, int precision) {
        return length - precision;
    }

}
