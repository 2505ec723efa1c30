/*
 * Builds, once per expression, a row function that folds the hashes of several dimension values
 * into one integer and returns it as a BigDecimal. evaluate walks the dimensions in order and asks
 * hash for a function per dimension. hash reads the row's runtime type kind and dispatches to a
 * per-kind function that hashForType prepared in advance. Column functions come from the shared
 * evaluation context, so column selection happens at build time and only the returned lambdas run
 * per row. Each lambda is cast to Function and Serializable; it can only be serialized if
 * everything it captures is serializable too.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.common.ReferenceIdHelper;
import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.Constants;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.DimensionsHashExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DimensionsHashExpressionEvaluator
    implements IExpressionEvaluator<DimensionsHashExpression, Function<IRow, Object>,
    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>
{
    @Override
    public Class<DimensionsHashExpression> evaluableType()
    {
        return DimensionsHashExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(DataTypeColumnKind part, DimensionsHashExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context)
    {
        // This is the seed of the fold, so with no dimensions every row hashes to 0.
        Function<IRow, Integer> result = (Function<IRow, Integer> & Serializable) row -> 0;

        for (DimensionsHashExpression.DimensionHashInfo dim : expression.getDimensions())
        {
            final Function<IRow, Integer> dimHash = hash(dim.getDimensionExpression(), context);
            final Function<IRow, Integer> accumulator = result;
            final Function<IRow, Object> checkNull =
                context.evaluate(DataTypeColumnKind.TYPE, dim.getDimensionExpression());
            final boolean skipNull = dim.isSkipIfNull();
            // Each step computes previous * 5 + this hash in int arithmetic, which wraps on
            // overflow. For hashes h1 and h2 the result is (0*5 + h1)*5 + h2 = 5*h1 + h2. If the
            // first dimension is skip-if-null and its TYPE column is null on a row, that step
            // passes the accumulator through and the result is just h2. The accumulator is copied
            // into a final local so that each lambda captures the previous function rather than
            // the reassigned variable.
            result = (Function<IRow, Integer> & Serializable) row -> skipNull && checkNull.apply(row) == null
                ? accumulator.apply(row) :
                accumulator.apply(row)
                 * 5
                 + dimHash.apply(row);
        }

        // The final int is wrapped in a BigDecimal through its int constructor, so the value is
        // exact.
        return Functions.compose(result, (Function<Integer, Object> & Serializable) BigDecimal::new);
    }

    /**
     * Dispatch happens per row. The TYPE column decides which prepared hash applies, and a null
     * TYPE yields NULL_HASH_CODE without reading any other column.
     */
    public Function<IRow, Integer> hash(Expression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context)
    {
        Function<IRow, DataTypeKind> typeKind =
            Functions.castResult(context.evaluate(DataTypeColumnKind.TYPE, expression));
        // Per-kind functions are built eagerly for every declared type, so an unsupported kind
        // fails when the evaluator is built rather than on a row. The declared types must have
        // distinct kinds, because Collectors.toMap throws IllegalStateException on a duplicate
        // key.
        Map<DataTypeKind, Function<IRow, Integer>> hashForTypeMap = expression.getTypes().stream()
            .collect(Collectors.toMap(DataType::getKind, t -> hashForType(t.getKind(), expression, context)));

        return (Function<IRow, Integer> & Serializable) row -> typeKind.apply(row) == null
            ? Integer.valueOf(Constants.NULL_HASH_CODE)
            : hashForTypeMap.get(typeKind.apply(row)).apply(row);
    }

    private Function<IRow, Integer> hashForType(DataTypeKind kind, Expression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context)
    {
        switch (kind)
        {
        case UNDEFINED:
            return undefinedHash();
        case BOOLEAN:
            return booleanHash(Functions.castResult(context.evaluate(DataTypeColumnKind.BOOL, expression)));
        case NUMERIC:
            // For an integer-typed numeric, the INTEGER column value itself is the hash. Other
            // numerics go through numericHash on the NUMERIC column.
            return expression.getTypes().getType(DataTypeKind.NUMERIC).isInteger()
                ? Functions.castResult(context.evaluate(DataTypeColumnKind.INTEGER, expression)) :
                numericHash(Functions.castResult(context.evaluate(DataTypeColumnKind.NUMERIC, expression)));
        case STRING:
            return stringHash(Functions.castResult(context.evaluate(DataTypeColumnKind.STRING, expression)));
        case DATETIME:
            return dateTimeHash(Functions.castResult(context.evaluate(DataTypeColumnKind.DATETIME, expression)));
        case REF:
            return refHash(Functions.castResult(context.evaluate(DataTypeColumnKind.REF_TABLE_ID, expression)),
                Functions.castResult(context.evaluate(DataTypeColumnKind.REF_ID, expression)));
        default:
            throw new UnsupportedEvaluableException(IMessagesList.Messages.unsupported_type_kind(kind), expression);
        }
    }

    private Function<IRow, Integer> undefinedHash()
    {
        return (Function<IRow, Integer> & Serializable) row -> Constants.UNDEFINED_HASH_CODE;
    }

    private Function<IRow, Integer> booleanHash(Function<IRow, Boolean> operand)
    {
        // true = 2^31 - 3, false = 2^31 - 4
        return (Function<IRow, Integer> & Serializable) row -> operand.apply(row) ?
            Constants.TRUE_HASH_CODE :
            Constants.FALSE_HASH_CODE;
    }

    /**
     * intValue truncates toward zero, so 12.7 gives 12 and -12.7 gives -12. Values outside int
     * range keep only their low 32 bits.
     */
    private Function<IRow, Integer> numericHash(Function<IRow, BigDecimal> operand)
    {
        // берем целую часть
        return (Function<IRow, Integer> & Serializable) row -> operand.apply(row).intValue();
    }

    // количество секунд от начала 1-го года
    private Function<IRow, Integer> dateTimeHash(Function<IRow, LocalDateTime> operand)
    {
        return (Function<IRow, Integer> & Serializable) (row) ->
        {
            LocalDateTime dateTime = operand.apply(row);
            int year = dateTime.getYear() - 1;
            // The day count before the date follows the Gregorian leap-year rule. For 0002-01-01,
            // year is 1 and the count is 365 days, giving 31,536,000 seconds. The arithmetic is
            // done in int, so from January of year 69 onward the total overflows and wraps.
            // Fractional seconds are not counted.
            int dateTicks =
                (year * 365 + year / 4 - year / 100 + year / 400 + dateTime.getDayOfYear() - 1) * 24 * 60 * 60;
            int timeTicks = dateTime.getHour() * 60 * 60 + dateTime.getMinute() * 60 + dateTime.getSecond();
            return dateTicks + timeTicks;
        };
    }

    private Function<IRow, Integer> refHash(Function<IRow, Integer> refCode, Function<IRow, UUID> refId)
    {
        Function<IRow, Integer> refIdHash = (Function<IRow, Integer> & Serializable) row ->
        {

            // The id's byte array is read little-endian and must be at least 16 bytes long for
            // getInt(12). Only bytes 0 to 3 and 12 to 15 feed the hash.
            ByteBuffer bb = ByteBuffer.wrap(ReferenceIdHelper.referenceIdToByteArray(refId.apply(row))).order(
                ByteOrder.LITTLE_ENDIAN);

            return bb.getInt(12) * 5 + bb.getInt(0);
        };
        // With a as the int at offset 12, b as the int at offset 0 and t as the table code, the
        // hash is (a*5 + b)*5 + t = 25a + 5b + t, wrapping in int.
        return (Function<IRow, Integer> & Serializable) row -> refIdHash.apply(row) * 5 + refCode.apply(row);
    }

    private Function<IRow, Integer> stringHash(Function<IRow, String> operand)
    {
        // This is a polynomial hash over UTF-16 chars with base 37. For "ab", 97 comes first, then
        // 97*37 + 98 = 3687. Long strings wrap in int.
        return (Function<IRow, Integer> & Serializable) row -> operand.apply(row).chars()
            .reduce(0, (s, c) -> s * 37 + c);
    }
}
