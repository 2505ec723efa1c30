/*
 * Evaluates model expressions in memory through the function context of an MS SQL Server
 * evaluation injector and checks the values produced per row. DATA is a fixed row source with one
 * nullable column per entry of TYPES, and the context reads row values through a source holder
 * built on it. row builds an IRow keyed by column-part names, so each test supplies just the parts
 * it needs and every other part reads as null. The helpers col, i, str and row are static so that
 * SqlEvaluatorsTest can reuse them for SQL evaluation.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl;

import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.evaluationInjector;
import static com._1c.dmf.model.entities.DataType.*;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.internal.migrationbuilder.ChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.NumericIntType;
import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.model.expressions.*;
import com._1c.dmf.model.expressions.DimensionsHashExpression.DimensionHashInfo;
import com._1c.dmf.model.rowsources.FixedData;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.columns.Column;
import com._1c.dmf.source.columns.Columns;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Injector;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.temporal.ChronoField;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class FunctionEvaluatorsTest {

    private static final Injector INJECTOR = evaluationInjector(DatabaseType.MS_SQL_SERVER);
    private static final DataTypeList INT = typeList(integer(NumericIntType.INTEGER));
    /**
     * The index of each entry matches a letter of "SVNIBDRAM" in the static block, so adding a
     * type means adding a letter at the same position.
     */
    private static final DataTypeList[] TYPES = {typeList(string(5, false)), typeList(string(10, true)),
            typeList(numeric(10, 2)), INT, typeList(bool()), typeList(dateTime()), typeList(refOne("Doc")),
            typeList(refAny()), typeList(bool(), string(10, true))};
    /** Nullable columns S, V, N, I, B, D, R (ref to Doc), A (any ref), M (bool or string) of the TYPES. */
    static final FixedData DATA;
    static {
        ImmutableMap.Builder<String, DataTypeList> columns = ImmutableMap.builder();
        ConstExpression[] nulls = new ConstExpression[TYPES.length];
        // The ImmutableMap builder keeps insertion order, so column order follows TYPES. The
        // single data row holds a typed null for every column.
        for (int i = 0; i < TYPES.length; i++) {
            columns.put("SVNIBDRAM".substring(i, i + 1), TYPES[i]);
            nulls[i] = new NullConstExpression(TYPES[i]);
        }
        DATA = RowSources.fixedData(columns.build(), Collections.singletonList(nulls));
    }
    /**
     * Maps each single-type letter to the part name its values are read under. A and M are absent
     * because their columns split into several parts, so tests name those parts in full, e.g.
     * "AREF_TABLE_ID".
     */
    private static final Map<String, String> KINDS = ImmutableMap.<String, String>builder().put("S", "STRING")
            .put("V", "STRING").put("N", "NUMERIC").put("I", "INTEGER").put("B", "BOOL").put("D", "DATETIME")
            .put("R", "REF_ID").build();
    static final UUID ID = UUID.fromString("00000000-0000-0000-0000-00000000000a");

    /**
     * A function context: an expression becomes a Function over IRow, and a predicate becomes a
     * Predicate over IRow.
     */
    private final IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context =
            INJECTOR.getInstance(IEvaluationContextFactory.class).createFunctionContext(INJECTOR
                    .getInstance(ISourceHolderFactory.class).createFunctionSourceHolder(DATA, new ChangesModelMapping(), null));

    static Expression col(String name) {
        return Expressions.column(DATA, name);
    }

    static Expression i(int value) {
        return new IntegerConstExpression(value);
    }

    static Expression str(String value) {
        return new StringConstExpression(value);
    }

    /** A row of column values, e.g. row("N", 1.5, "AREF_TABLE_ID", 9): one-letter names take their single kind. */
    static IRow row(Object... namesAndValues) {
        // A column that is not given is absent from the map, so get returns null. row() is
        // therefore an all-null row.
        Map<Column<?>, Object> values = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            Object value = namesAndValues[i + 1];
            // A one-letter name gets its kind appended ("N" becomes "NNUMERIC") and must be a
            // KINDS key. Doubles become BigDecimal.valueOf, so 1.5 arrives as BigDecimal 1.5 with
            // scale 1.
            values.put(Columns.column(name.length() == 1 ? name + KINDS.get(name) : name),
                    value instanceof Double ? BigDecimal.valueOf((Double) value) : value);
        }
        return new IRow() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getObject(Column<T> column) {
                return (T) values.get(column);
            }
        };
    }

    /**
     * Compiles the expression once and applies it to the row. Evaluation errors such as an
     * unsupported expression surface at evaluate, before any row is read.
     */
    private Object eval(Expression expression, IRow row) {
        return context.evaluate(expression).apply(row);
    }

    private Object eval(DataTypeColumnKind part, Expression expression, IRow row) {
        return context.evaluate(part, expression).apply(row);
    }

    private boolean test(BooleanExpression expression, IRow row) {
        return context.evaluate(expression).test(row);
    }

    @Test
    void arithmeticStaysIntegerOnlyForIntegerResults() {
        // I=7, N=1.5: 7+5=12, 7-5=2, 7*5=35 and 7%5=2 stay Integer. 1.5+7=8.5, 1.5-7=-5.5 and
        // 7*1.5=10.5 come back as BigDecimal.
        IRow row = row("I", 7, "N", 1.5);
        assertEquals(12, eval(new PlusExpression(col("I"), i(5), INT), row));
        assertEquals(2, eval(new SubtractExpression(col("I"), i(5), INT), row));
        assertEquals(35, eval(new MultiplyExpression(col("I"), i(5), INT), row));
        assertEquals(2, eval(new ModuloExpression(col("I"), i(5), INT), row));
        DataTypeList decimal = typeList(numeric(12, 2));
        assertEquals(new BigDecimal("8.5"), eval(new PlusExpression(col("N"), col("I"), decimal), row));
        assertEquals(new BigDecimal("-5.5"), eval(new SubtractExpression(col("N"), col("I"), decimal), row));
        assertEquals(new BigDecimal("10.5"), eval(new MultiplyExpression(col("I"), col("N"), decimal), row));
    }

    @Test
    void conversionsGiveTypedValuesAndPropagateNull() {
        assertEquals(BigDecimal.ONE, eval(new BoolToNumericExpression(col("B")), row("B", true)));
        assertEquals(BigDecimal.ZERO, eval(new BoolToNumericExpression(col("B")), row("B", false)));
        // An all-null row gives null rather than zero, as does every conversion checked with row()
        // here.
        assertNull(eval(new BoolToNumericExpression(col("B")), row()));
        assertEquals("Yes", eval(new BoolToStringExpression(col("B")), row("B", true)));
        // Zero at any scale (0.00) is false, and any non-zero amount such as 0.01 is true.
        assertEquals(false, eval(new NumericToBoolExpression(col("N")), row("N", new BigDecimal("0.00"))));
        assertEquals(true, eval(new NumericToBoolExpression(col("N")), row("N", 0.01)));
        IRow date = row("D", LocalDateTime.of(2020, 5, 6, 10, 11, 12));
        assertEquals(LocalDateTime.of(2020, 5, 6, 0, 0), eval(new DateExpression(col("D")), date));
        assertEquals("06.05.2020 10:11", eval(new DateTimeToStringExpression(col("D")), date));
        assertEquals(5, eval(new DateTimePartExpression(col("D"), ChronoField.MONTH_OF_YEAR), date));
        assertEquals(LocalDateTime.of(2021, 2, 3, 4, 5, 6, 7_000_000), eval(new DateTimeExpression(i(2021),
                i(2), i(3), i(4), i(5), i(6), i(7)), row()));
        // With the second argument false, -1234567.5 is grouped by spaces with a comma decimal and
        // wrapped in parentheses. With true it is the plain "-1234567.5".
        assertEquals("(12 34 567,5)", eval(new NumericToStringExpression(col("N"), false), row("N", -1234567.5)));
        assertEquals("0,25", eval(new NumericToStringExpression(col("N"), false), row("N", 0.25)));
        assertEquals("-1234567.5", eval(new NumericToStringExpression(col("N"), true), row("N", -1234567.5)));
    }

    @Test
    void tryParseGivesNullWhenTextDoesNotParse() {
        Expression bool = new TryParseBoolExpression(col("V"));
        assertEquals(true, eval(bool, row("V", "YES")));
        // Parsing is case-insensitive ("YES") and accepts the Russian word as well as English.
        assertEquals(false, eval(bool, row("V", "Ложь")));
        assertNull(eval(bool, row("V", "maybe")));
        assertNull(eval(bool, row()));
        Expression date = new TryParseDateTimeExpression(col("V"));
        assertEquals(LocalDateTime.of(2020, 5, 6, 10, 11), eval(date, row("V", "06.05.2020 10:11")));
        // Only the dd.MM.yyyy HH:mm form parses. The ISO date gives null, not an exception.
        assertNull(eval(date, row("V", "2020-05-06")));
        Expression number = new TryParseNumericExpression(col("V"), 2);
        assertEquals(new BigDecimal("12.5"), eval(number, row("V", "12,5")));
        // The parser reads back the parenthesised, space-grouped format that
        // NumericToStringExpression writes.
        assertEquals(new BigDecimal("-1234.5"), eval(number, row("V", "(1 234,5)")));
        assertNull(eval(number, row("V", "abc")));
        assertNull(eval(number, row()));
    }

    @Test
    void stringPositionsPaddingAndAdjusting() {
        // Start 1 is zero-based and 2 is a length: "abcd" gives "bc". A shorter input is cut at
        // its end, so "ab" gives "b", and "a" gives "".
        Expression substring = new SubstringExpression(col("V"), 1, 2);
        assertEquals("bc", eval(substring, row("V", "abcd")));
        assertEquals("b", eval(substring, row("V", "ab")));
        assertEquals("", eval(substring, row("V", "")));
        assertEquals("", eval(substring, row("V", "a")));
        assertNull(eval(substring, row()));
        Expression pad = new PadStartExpression(col("V"), 4, '0');
        assertEquals("0012", eval(pad, row("V", "12")));
        // Overlong input keeps its last four characters: "123456" gives "3456".
        assertEquals("3456", eval(pad, row("V", "123456")));
        assertNull(eval(pad, row()));
        // With false, the value is cut or padded with spaces to exactly 3 characters. With true on
        // the fixed string S, trailing spaces are trimmed.
        Expression toFixed = new AdjustStringExpression(col("V"), 3, false);
        assertEquals("abc", eval(toFixed, row("V", "abcdef")));
        assertEquals("a  ", eval(toFixed, row("V", "a")));
        assertNull(eval(toFixed, row()));
        assertEquals("ab", eval(new AdjustStringExpression(col("S"), 5, true), row("S", "ab   ")));
        assertEquals("ab!", eval(new ConcatExpression(col("V"), str("!")), row("V", "ab")));
        assertNull(eval(new ConcatExpression(col("V"), str("!")), row()));
    }

    @Test
    void adjustNumericRoundsClampsAndKeepsNull() {
        // Precision 3, scale 1, non-negative: 12.35 rounds to 12.4, 123.45 clamps to the largest
        // value 99.9, and -5 clamps to 0. Without the flag, -123 clamps to -99.9.
        Expression positive = new AdjustNumericExpression(col("N"), 3, 1, true);
        assertEquals(new BigDecimal("12.4"), eval(positive, row("N", 12.35)));
        assertEquals(new BigDecimal("99.9"), eval(positive, row("N", 123.45)));
        assertEquals(BigDecimal.ZERO, eval(positive, row("N", -5.0)));
        assertNull(eval(positive, row()));
        assertEquals(new BigDecimal("-99.9"), eval(new AdjustNumericExpression(col("N"), 3, 1, false), row("N", -123.0)));
    }

    @Test
    void predicatesAndNullHandlingExpressions() {
        IRow row = row("I", 2, "N", 1.5);
        // 1.5 equals 1.50: numbers compare by value, not by BigDecimal scale.
        assertTrue(test(new EqExpression(col("N"), new NumericConstExpression(new BigDecimal("1.50"))), row));
        assertTrue(test(new GtExpression(col("I"), i(1)), row));
        assertFalse(test(new LtExpression(col("I"), i(1)), row));
        // Lt is false, and And of two false IsNull checks is false, so Not makes the Or true.
        assertTrue(test(new OrExpression(new LtExpression(col("I"), i(1)), new NotExpression(
                new AndExpression(new IsNullExpression(col("I")), new IsNullExpression(col("N"))))), row));
        InExpression in = new InExpression(col("I"), Arrays.asList(i(1), i(2)));
        assertTrue(test(in, row));
        assertFalse(test(in, row("I", 3)));
        Expression coalesce = new CoalesceExpression(col("I"), i(-1));
        assertEquals(2, eval(coalesce, row));
        assertEquals(-1, eval(coalesce, row()));
        Expression conditional = new ConditionalExpression(new IsNullExpression(col("I")), str("none"), str("some"));
        assertEquals("none", eval(conditional, row()));
        assertEquals("some", eval(conditional, row));
        // M holds several types, so its kind is read from the MTYPE part and its value from the
        // part of that kind.
        HasTypeKindExpression isString = new HasTypeKindExpression(col("M"), DataTypeKind.STRING);
        assertTrue(test(isString, row("MTYPE", DataTypeKind.STRING, "MSTRING", "x")));
        assertFalse(test(isString, row("MTYPE", DataTypeKind.BOOLEAN, "MBOOL", true)));
    }

    @Test
    void contextRewritesTypeAndRefTablePartsOfSingleTypes() {
        // N has one type, so its TYPE part is the NUMERIC constant when the value is non-null and
        // null otherwise, with no column to read.
        assertEquals(DataTypeKind.NUMERIC, eval(DataTypeColumnKind.TYPE, col("N"), row("N", 1.0)));
        assertNull(eval(DataTypeColumnKind.TYPE, col("N"), row()));
        // R refers only to Doc, so its table id is a constant (7 for Doc in this fixture), while A
        // reads its table id from AREF_TABLE_ID.
        assertEquals(7, eval(DataTypeColumnKind.REF_TABLE_ID, col("R"), row("R", ID)));
        assertNull(eval(DataTypeColumnKind.REF_TABLE_ID, col("R"), row()));
        assertEquals(9, eval(DataTypeColumnKind.REF_TABLE_ID, col("A"), row("AREF_TABLE_ID", 9)));
        Expression ref = new RefConstExpression(new RefConstExpression.RefValue("Doc", ID));
        assertTrue(test(new EqExpression(col("R"), ref), row("R", ID)));
        // The assertions pair Doc with 7 and Cat with 9. Table id 9 is therefore not Doc, and the
        // comparison is false even though AREF_ID equals ID.
        assertFalse(test(new EqExpression(col("A"), ref), row("AREF_TABLE_ID", 9, "AREF_ID", ID)));
        IsRefToExpression isCat = new IsRefToExpression(col("A"), ImmutableSet.of("Cat"));
        assertTrue(test(isCat, row("AREF_TABLE_ID", 9)));
        assertFalse(test(isCat, row("AREF_TABLE_ID", 7)));
        Expression extended = new ExtendToTypesExpression(col("N"), typeList(numeric(10, 2), string(3, false)));
        // Extending a number to number-or-string fills the new STRING part with "" when the value
        // exists, keeps null for a null value, and reports TYPE as NUMERIC.
        assertEquals("", eval(DataTypeColumnKind.STRING, extended, row("N", 1.0)));
        assertNull(eval(DataTypeColumnKind.STRING, extended, row()));
        assertEquals(DataTypeKind.NUMERIC, eval(DataTypeColumnKind.TYPE, extended, row("N", 1.0)));
        // A part with no evaluator throws at evaluate, before any row is supplied.
        assertThrows(UnsupportedEvaluableException.class, () -> context.evaluate(DataTypeColumnKind.ROWVERSION,
                new ExtendToTypesExpression(col("N"), typeList(numeric(10, 2), rowVersion()))));
    }

    @Test
    void dimensionsHashCombinesLikeSqlAndSkipsNulls() {
        // The flags differ: only the second dimension's value is read as a string, which is how
        // "ab" gets its hash.
        Expression hash = new DimensionsHashExpression(Arrays.asList(new DimensionHashInfo(col("I"), false),
                new DimensionHashInfo(col("V"), true)));
        // "ab" hashes as 97 * 37 + 98 = 3687, so I=3 with V="ab" gives 3 * 5 + 3687 = 3702.
        int ab = 'a' * 37 + 'b';
        assertEquals(new BigDecimal(3 * 5 + ab), eval(hash, row("I", 3, "V", "ab")));
        assertEquals(new BigDecimal(3), eval(hash, row("I", 3)));
        assertEquals(new BigDecimal((Integer.MAX_VALUE - 1) * 5 + ab), eval(hash, row("V", "ab")));
    }

    @Test
    void expressionWithoutFunctionEvaluatorIsUnsupported() {
        assertThrows(UnsupportedEvaluableException.class, () -> context.evaluate(new CountExpression()));
    }
}
