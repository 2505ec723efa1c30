/*
 * Builds one SQL integer expression that folds the hashes of several dimension values into a
 * running total, so that rows can be grouped or matched by their dimensions. For each dimension, a
 * CASE on its TYPE column chooses a hash rule for each kind the dimension may hold. A rule reads
 * the column parts for that kind: a BOOL flag, an integer or numeric value, date fields, or a
 * ref's table id and id. Subclasses supply the SQL big-integer type and three hooks that keep the
 * arithmetic within the integer form they need.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.Constants;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.DimensionsHashExpression;
import com._1c.dmf.model.expressions.DimensionsHashExpression.DimensionHashInfo;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.expressions.CaseSqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.collect.ImmutableList;

import java.time.temporal.ChronoField;

import static com._1c.dmf.sql.expressions.SqlExpressions.*;

public abstract class DimensionsHashExpressionEvaluator implements IExpressionEvaluator<DimensionsHashExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {
    private final SqlType bigIntegerType;
    private final ISqlConstantGenerator constantGenerator;

    /**
     * A subclass supplies the big-integer SQL type its DBMS uses, so products such as a date's
     * seconds do not overflow a narrower integer.
     */
    protected DimensionsHashExpressionEvaluator(SqlType bigIntegerType, ISqlConstantGenerator constantGenerator) {
        this.bigIntegerType = bigIntegerType;
        this.constantGenerator = constantGenerator;
    }

    @Override
    public Class<DimensionsHashExpression> evaluableType() {
        return DimensionsHashExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, DimensionsHashExpression expression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // The fold starts from 0. With no dimensions the result is the constant 0.
        SqlExpression result = constant(0);
        for(DimensionHashInfo dim : expression.getDimensions()){
            // Each step computes cppInt(cppInt(prev) * 5 + h). For hashes h1 and h2 that gives
            // cppInt(h1) first, then cppInt(cppInt(r1) * 5 + h2). The big-integer cast is applied
            // before the multiply.
            SqlExpression hash = cppInt(plus(
                    multiply(
                            cast(
                                    cppInt(result),
                                    bigIntegerType),
                            5),
                    hash(dim.getDimensionExpression(), context)));
            if(dim.isSkipIfNull()){
                // When the dimension's TYPE column is NULL, the row keeps the previous total and
                // the dimension adds nothing. Otherwise the new hash is used.
                result = case_(else_(hash), when(isNull(context.evaluate(DataTypeColumnKind.TYPE, dim.getDimensionExpression())), then(result)));
            } else {
                result = hash;
            }
        }
        return result;
    }

    // Picks the hash of the value by its actual type kind
    private SqlExpression hash(Expression expression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context){
        // The TYPE column tells which kind the value holds in this row, so one CASE covers every
        // kind the expression may take.
        SqlExpression typeExpr = context.evaluate(DataTypeColumnKind.TYPE, expression);
        ImmutableList.Builder<CaseSqlExpression.When> whens = new ImmutableList.Builder<>();
        // NULL is tested first so that a row with no value gets a fixed hash instead of matching a
        // kind branch.
        whens.add(when(isNull(typeExpr), then(nullHash())));
        // One WHEN is added per declared type kind. Each compares the TYPE column with that kind's
        // SQL constant.
        whens.addAll(expression.getTypes().stream().map(t ->
                when(
                        eq(typeExpr, constantGenerator.type(t.getKind())),
                        then(hashForType(t.getKind(), expression, context)))
        ).iterator());
        return case_(whens.build());
    }
    private SqlExpression hashForType(DataTypeKind typeKind, Expression expression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context){
        SqlExpression result;
        switch (typeKind){
            case UNDEFINED:
                result = undefinedHash();
                break;
            case BOOLEAN:
                result = booleanHash(context.evaluate(DataTypeColumnKind.BOOL, expression));
                break;
            case NUMERIC:
                // The numeric rule is the same either way. Only the column part read differs:
                // INTEGER for integer numerics, NUMERIC otherwise.
                if(expression.getTypes().getType(DataTypeKind.NUMERIC).isInteger()){
                    result = numericHash(context.evaluate(DataTypeColumnKind.INTEGER, expression));
                } else {
                    result = numericHash(context.evaluate(DataTypeColumnKind.NUMERIC, expression));
                }
                break;
            case DATETIME:
                result = dateTimeHash(context.evaluate(DataTypeColumnKind.DATETIME, expression));
                break;
            case REF:
                // A ref spans two column parts, so both the table id and the id are read and
                // combined.
                SqlExpression refCode = context.evaluate(DataTypeColumnKind.REF_TABLE_ID, expression);
                SqlExpression refId = context.evaluate(DataTypeColumnKind.REF_ID, expression);
                result = refHash(refCode, refId);
                break;
            default:
                // Any kind without a rule fails while the SQL is being built, not when the SQL
                // runs.
                throw new UnsupportedEvaluableException(IMessagesList.Messages.unsupported_type_kind(typeKind), expression);
        }
        return result;
    }
    private SqlExpression nullHash(){
        return constant(Constants.NULL_HASH_CODE);
    }

    private SqlExpression undefinedHash(){
        return constant(Constants.UNDEFINED_HASH_CODE);
    }

    private SqlExpression booleanHash(SqlExpression expr){
        return if_(eq(expr, constantGenerator.bool(true)), then(constant(Constants.TRUE_HASH_CODE)), else_(constant(Constants.FALSE_HASH_CODE)));
    }
    private SqlExpression numericHash(SqlExpression expr){
        return cast(expr, bigIntegerType);
    }
    private SqlExpression dateTimeHash(SqlExpression expr){
        // The result counts seconds from 0001-01-01 00:00:00 in the Gregorian calendar, using
        // integer division for the leap-day terms. For 2000-01-01 00:00:00, y=1999 and days =
        // 729635 + 499 + 4 - 19 = 730119, so the hash is 730119 * 86400 = 63082281600.
        SqlExpression year = cast(subtract(dateTimePart(ChronoField.YEAR, expr), 1), bigIntegerType);
        SqlExpression dayInYear = subtract(dateTimePart(ChronoField.DAY_OF_YEAR, expr), 1);
        SqlExpression yearDays = plus(
                multiply(year, 365),
                subtract(plus(
                        divide(year, 4),
                        divide(year, 400)),
                        divide(year, 100)
                ));
        SqlExpression dateSeconds = multiply(plus(yearDays, dayInYear), 86400);
        SqlExpression hourSeconds = multiply(dateTimePart(ChronoField.HOUR_OF_DAY, expr), 3600);
        SqlExpression minuteSecond = multiply(dateTimePart(ChronoField.MINUTE_OF_HOUR, expr), 60);
        SqlExpression seconds = dateTimePart(ChronoField.SECOND_OF_MINUTE, expr);
        SqlExpression timeSeconds = plus(hourSeconds, plus(minuteSecond, seconds));
        return plus(dateSeconds, timeSeconds);
    }

    /**
     * Gives refIdHash(id) * 5 + refCodeAsInt(tableId), the same multiply-by-5 mixing used in the
     * fold.
     */
    private SqlExpression refHash(SqlExpression refCode, SqlExpression refId){
        return plus(multiply(refIdHash(refId), 5), refCodeAsInt(refCode));
    }

    private SqlExpression refIdHash(SqlExpression refId){
        // Reads two integer slices of the binary id at offsets 0 and 12 through the subclass hook
        // and mixes them as part1 * 5 + part0.
        SqlExpression part0 = cppIntFromBinary(refId, 0);
        SqlExpression part1 = cppIntFromBinary(refId, 12);
        return plus(multiply(part1, 5), part0);
    }

    /**
     * These hooks supply the DBMS-specific SQL. Each receives a SQL expression and returns a SQL
     * expression.
     */
    protected abstract SqlExpression refCodeAsInt(SqlExpression refCode);
    protected abstract SqlExpression cppIntFromBinary(SqlExpression expr, int offset);
    protected abstract SqlExpression cppInt(SqlExpression value);
}
