// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.SelectOperator;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.LocalDateTime;
import java.time.temporal.ChronoField;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

/** Factories of SQL expression nodes. */
public final class SqlExpressions {

    private SqlExpressions() {
    }

    private static SqlExpression op(String operator, Object... args) {
        for (Object arg : args) {
            Preconditions.checkNotNull(arg, "arguments of %s must not be null", operator);
        }
        return new OperatorSqlExpression(operator, args);
    }

    public static ConstantSqlExpression constant(int value) {
        return new ConstantSqlExpression(null, value);
    }

    public static ConstantSqlExpression constant(String value) {
        return new ConstantSqlExpression(null, Preconditions.checkNotNull(value, "value must not be null"));
    }

    public static ConstantSqlExpression constant(LocalDateTime value) {
        return new ConstantSqlExpression(null, Preconditions.checkNotNull(value, "value must not be null"));
    }

    public static ConstantSqlExpression constant(SqlType type, @Nullable Object value) {
        return new ConstantSqlExpression(Preconditions.checkNotNull(type, "type must not be null"), value);
    }

    public static ConstantSqlExpression nullConstant() {
        return new ConstantSqlExpression(null, null);
    }

    /** A column of {@code tableSource}, or an unqualified column if it is null. */
    public static SqlExpression column(@Nullable TableSource tableSource, SqlIdentifier name) {
        return new ColumnSqlExpression(tableSource, name);
    }

    public static SqlExpression param(SqlIdentifier name) {
        return op("param", name);
    }

    public static SqlExpression eq(SqlExpression left, SqlExpression right) {
        return new EqSqlExpression(left, right);
    }

    public static SqlExpression and(SqlExpression left, SqlExpression right) {
        return new AndSqlExpression(left, right);
    }

    public static SqlExpression in(SqlExpression value, Collection<? extends SqlExpression> values) {
        return op("in", value, ImmutableSet.copyOf(values));
    }

    public static SqlExpression subtract(SqlExpression left, int right) {
        return op("subtract", left, constant(right));
    }

    public static SqlExpression multiply(SqlExpression left, int right) {
        return op("multiply", left, constant(right));
    }

    public static SqlExpression divide(SqlExpression left, int right) {
        return op("divide", left, constant(right));
    }

    public static SqlExpression concat(SqlExpression... values) {
        return op("concat", (Object[]) values);
    }

    public static SqlExpression substring(SqlExpression value, SqlExpression start, SqlExpression length) {
        return op("substring", value, start, length);
    }

    /** {@code start} is 1-based. */
    public static SqlExpression substring(SqlExpression value, int start, int length) {
        return substring(value, constant(start), constant(length));
    }

    public static SqlExpression toChar(SqlExpression value, String format) {
        return op("toChar", value, format);
    }

    public static SqlExpression hashBytes(HashBytesSqlExpression.Algorithm algorithm, SqlExpression value) {
        return new HashBytesSqlExpression(algorithm, value);
    }

    public static SqlExpression convert(SqlExpression value, SqlType type) {
        return op("convert", value, type);
    }

    public static SqlExpression cast(SqlExpression value, SqlType type) {
        return op("cast", value, type);
    }

    public static SqlExpression dateAdd(ChronoField field, SqlExpression amount, SqlExpression date) {
        return op("dateAdd", field, amount, date);
    }

    public static SqlExpression dateDiff(ChronoField field, SqlExpression from, SqlExpression to) {
        return op("dateDiff", field, from, to);
    }

    public static SqlExpression dateTrunc(ChronoField field, SqlExpression date) {
        return op("dateTrunc", field, date);
    }

    public static SqlExpression dateTimePart(ChronoField field, SqlExpression date) {
        return op("dateTimePart", field, date);
    }

    public static SqlExpression createUUID() {
        return op("createUUID");
    }

    /** A call of an arbitrary DBMS function; the name is taken as it is (may be empty: plain parentheses). */
    public static SqlExpression sqlFunction(String name, SqlExpression... args) {
        Preconditions.checkNotNull(name, "name must not be null");
        return op(name, (Object[]) args);
    }

    public static SqlExpression count() {
        return op("count");
    }

    /** Scalar subquery. */
    public static SqlExpression subquery(SelectOperator select) {
        return op("subquery", select);
    }

    public static CaseSqlExpression.When when(SqlExpression condition, SqlExpression value) {
        return new CaseSqlExpression.When(condition, value);
    }

    /** Marks the THEN value of {@link #when}/{@link #if_}; returns its argument. */
    public static SqlExpression then(SqlExpression value) {
        return Preconditions.checkNotNull(value, "value must not be null");
    }

    /** Marks the ELSE value of {@link #case_}/{@link #if_}; returns its argument. */
    public static SqlExpression else_(SqlExpression value) {
        return Preconditions.checkNotNull(value, "value must not be null");
    }

    public static SqlExpression case_(SqlExpression elseValue, CaseSqlExpression.When... whens) {
        return new CaseSqlExpression(ImmutableList.copyOf(whens), Preconditions.checkNotNull(elseValue, "else"));
    }

    /** CASE without ELSE. */
    public static SqlExpression case_(List<CaseSqlExpression.When> whens) {
        return new CaseSqlExpression(whens, null);
    }

    public static SqlExpression if_(SqlExpression condition, SqlExpression thenValue, SqlExpression elseValue) {
        return case_(elseValue, when(condition, thenValue));
    }

    public static SqlExpression or(SqlExpression left, SqlExpression right) {
        return op("or", left, right);
    }

    public static SqlExpression lt(SqlExpression left, SqlExpression right) {
        return op("lt", left, right);
    }

    public static SqlExpression gt(SqlExpression left, SqlExpression right) {
        return op("gt", left, right);
    }

    public static SqlExpression plus(SqlExpression left, SqlExpression right) {
        return op("plus", left, right);
    }

    public static SqlExpression subtract(SqlExpression left, SqlExpression right) {
        return op("subtract", left, right);
    }

    public static SqlExpression multiply(SqlExpression left, SqlExpression right) {
        return op("multiply", left, right);
    }

    public static SqlExpression modulo(SqlExpression left, SqlExpression right) {
        return op("modulo", left, right);
    }

    public static SqlExpression xor(SqlExpression left, SqlExpression right) {
        return op("xor", left, right);
    }

    public static SqlExpression leftShift(SqlExpression left, SqlExpression right) {
        return op("leftShift", left, right);
    }

    public static SqlExpression round(SqlExpression value, SqlExpression precision) {
        return op("round", value, precision);
    }

    public static SqlExpression nvl(SqlExpression left, SqlExpression right) {
        return op("nvl", left, right);
    }

    public static SqlExpression not(SqlExpression value) {
        return op("not", value);
    }

    public static SqlExpression isNull(SqlExpression value) {
        return op("isNull", value);
    }

    public static SqlExpression abs(SqlExpression value) {
        return op("abs", value);
    }

    public static SqlExpression sign(SqlExpression value) {
        return op("sign", value);
    }

    public static SqlExpression rightTrim(SqlExpression value) {
        return op("rightTrim", value);
    }

    public static SqlExpression trim(SqlExpression value) {
        return op("trim", value);
    }

    public static SqlExpression toLower(SqlExpression value) {
        return op("toLower", value);
    }

    public static SqlExpression dataLength(SqlExpression value) {
        return op("dataLength", value);
    }

    public static SqlExpression checksum(SqlExpression value) {
        return op("checksum", value);
    }

    public static SqlExpression max(SqlExpression value) {
        return op("max", value);
    }

    public static SqlExpression nullConditional(SqlExpression value) {
        return op("nullConditional", value);
    }
}
