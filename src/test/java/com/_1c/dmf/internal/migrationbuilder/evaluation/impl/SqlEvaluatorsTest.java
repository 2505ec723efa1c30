/*
 * Renders model expressions as SQL expression trees for MS SQL Server and PostgreSQL and compares
 * their string forms. Each dialect gets its own injector and SQL context over ColumnsHolder, which
 * reads model column C of part kind K as the SQL column CK, e.g. VSTRING. The columns, constants
 * and ID come from FunctionEvaluatorsTest, so the same DATA types drive both test classes. The
 * checks cover dialect-specific output, the shape that the column types give predicates, how
 * nullable operands are wrapped, and which expressions have no SQL form.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl;

import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.evaluationInjector;
import static com._1c.dmf.internal.migrationbuilder.evaluation.impl.FunctionEvaluatorsTest.*;
import static com._1c.dmf.model.entities.DataType.*;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.ColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.*;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SqlEvaluatorsTest {

    /**
     * A fresh injector per database type, so each context resolves the evaluators bound for that
     * dialect.
     */
    private static IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context(DatabaseType db) {
        return evaluationInjector(db).getInstance(IEvaluationContextFactory.class).createSqlContext(new ColumnsHolder());
    }

    private final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> msSql =
            context(DatabaseType.MS_SQL_SERVER);
    private final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> postgres =
            context(DatabaseType.POSTGRESQL);

    private static String sql(IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context,
            Object expression) {
        // Chooses the predicate overload for a BooleanExpression and the value overload otherwise,
        // then compares the SQL tree by its toString.
        return String.valueOf(expression instanceof BooleanExpression ? context.evaluate((BooleanExpression) expression)
                : context.evaluate((Expression) expression));
    }

    /**
     * One expression, two expected texts: assertions where only one dialect is checked use sql
     * directly instead.
     */
    private void assertSql(String msSqlText, String postgresText, Object expression) {
        assertEquals(msSqlText, sql(msSql, expression));
        assertEquals(postgresText, sql(postgres, expression));
    }

    @Test
    void databaseSpecificEvaluators() {
        // Same truncation for both dialects, cast to nchar on MS SQL Server and mchar on
        // PostgreSQL.
        assertSql("cast(substring(VSTRING, 1, 3), nchar(3))", "cast(substring(VSTRING, 1, 3), mchar(3))",
                new AdjustStringExpression(col("V"), 3, false));
        assertEquals("rightTrim(SSTRING)", sql(msSql, new AdjustStringExpression(col("S"), 5, true)));
        // Right-trimming a fixed string has an MS SQL Server form only, and PostgreSQL throws at
        // evaluate.
        assertThrows(UnsupportedEvaluableException.class, () -> postgres.evaluate(new AdjustStringExpression(col("S"), 5, true)));
        // The model's zero-based start 1 becomes SQL's one-based 2. The length 2 is unchanged.
        assertSql("substring(VSTRING, 2, 2)", "substring(VSTRING, 2, 2)", new SubstringExpression(col("V"), 1, 2));
        assertSql("nullConditional(dateAdd(DayOfMonth, dateDiff(DayOfMonth, 0, DDATETIME), 0))",
                "nullConditional(dateTrunc(DayOfMonth, DDATETIME))", new DateExpression(col("D")));
        // A typed null renders as a bare NULL on MS SQL Server but as a cast to timestamp on
        // PostgreSQL.
        assertEquals("NULL", msSql.evaluate(DataTypeColumnKind.NUMERIC, new NullConstExpression(typeList(numeric(10, 2))))
                .toString());
        assertEquals("cast(NULL, timestamp)", postgres.evaluate(DataTypeColumnKind.DATETIME,
                new NullConstExpression(typeList(dateTime()))).toString());
        // MS SQL Server casts both sides to nvarchar(max) before comparing. PostgreSQL compares
        // the column with an mvarchar literal directly.
        assertSql("eq(cast(VSTRING, nvarchar(max)), cast('x':nchar(1), nvarchar(max)))", "eq(VSTRING, 'x':mvarchar)",
                new EqExpression(col("V"), str("x")));
        assertTrue(sql(msSql, new TryParseBoolExpression(col("V"))).startsWith("nullConditional(CASE WHEN in(toLower(trim(VSTRING))"));
        assertThrows(UnsupportedEvaluableException.class, () -> postgres.evaluate(new TryParseBoolExpression(col("V"))));
        assertThrows(UnsupportedEvaluableException.class, () -> postgres.evaluate(new CreateUUIDExpression()));
    }

    @Test
    void predicatesTakeTheirShapeFromTheTypes() {
        // R refers only to Doc, so IsRefTo needs no column: MS SQL Server gets a constant
        // comparison and PostgreSQL a boolean literal.
        assertSql("eq(0, 0)", "true:boolean", new IsRefToExpression(col("R"), ImmutableSet.of("Doc")));
        assertSql("eq(0, 1)", "false:boolean", new IsRefToExpression(col("R"), ImmutableSet.of("Cat")));
        // The any-ref column A compares its AREF_TABLE_ID part with a binary table-id literal, and
        // several tables give an in().
        assertEquals("eq(AREF_TABLE_ID, 0x00000009:binary(4))",
                sql(msSql, new IsRefToExpression(col("A"), ImmutableSet.of("Cat"))));
        assertTrue(sql(msSql, new IsRefToExpression(col("A"), ImmutableSet.of("Cat", "Doc"))).startsWith("in(AREF_TABLE_ID, "));
        // A single-type column's kind test is decided from its type alone. Only the multi-type M
        // reads its MTYPE part.
        assertEquals("eq(0, 0)", sql(msSql, new HasTypeKindExpression(col("N"), DataTypeKind.NUMERIC)));
        assertEquals("eq(0, 1)", sql(msSql, new HasTypeKindExpression(col("N"), DataTypeKind.STRING)));
        assertEquals("eq(MTYPE, 0x05:binary(1))", sql(msSql, new HasTypeKindExpression(col("M"), DataTypeKind.STRING)));
        assertTrue(sql(msSql, new InExpression(col("I"), Arrays.asList(i(1), i(2)))).startsWith("in(IINTEGER, "));
        // Membership of a reference becomes a comparison of both parts, table id and AREF_ID,
        // joined by and.
        assertEquals("and(eq(AREF_TABLE_ID, 0x00000007:binary(4)), eq(AREF_ID, 0x0000000000000000000000000000000A:binary(16)))",
                sql(msSql, new InExpression(col("A"), Arrays.asList(new RefConstExpression(new RefConstExpression.RefValue("Doc", ID))))));
        // IsNull checks the part that holds the value: RREF_ID for the reference, NNUMERIC for the
        // number, MTYPE for the multi-type column.
        assertEquals("isNull(RREF_ID)", sql(msSql, new IsNullExpression(col("R"))));
        assertEquals("isNull(NNUMERIC)", sql(msSql, new IsNullExpression(col("N"))));
        assertEquals("isNull(MTYPE)", sql(msSql, new IsNullExpression(col("M"))));
    }

    @Test
    void contextRewritesPartsAndWrapsNullableOperands() {
        // A nullable column's constant TYPE part is wrapped in CASE so that it stays null when the
        // column is null. A non-null constant such as i(1) is emitted bare.
        assertEquals("CASE WHEN isNull(NNUMERIC) THEN NULL ELSE 0x03:binary(1) END",
                msSql.evaluate(DataTypeColumnKind.TYPE, col("N")).toString());
        assertEquals("0x03:binary(1)", msSql.evaluate(DataTypeColumnKind.TYPE, i(1)).toString());
        assertEquals("CASE WHEN isNull(RREF_ID) THEN cast(NULL, bytea storage plain) ELSE 0x00000007:bytea END",
                postgres.evaluate(DataTypeColumnKind.REF_TABLE_ID, col("R")).toString());
        // A reads its table id straight from its column, so no CASE wrapping is needed.
        assertEquals("AREF_TABLE_ID", msSql.evaluate(DataTypeColumnKind.REF_TABLE_ID, col("A")).toString());
        // A nullable column operand is wrapped in nullConditional. The constant true is not
        // wrapped.
        assertEquals("nullConditional(CASE WHEN eq(BBOOL, 0x01:binary(1)) THEN 1 ELSE 0 END)",
                sql(msSql, new BoolToNumericExpression(col("B"))));
        assertEquals("CASE WHEN eq(0x01:binary(1), 0x01:binary(1)) THEN 1 ELSE 0 END",
                sql(msSql, new BoolToNumericExpression(new BoolConstExpression(true))));
        Expression extended = new ExtendToTypesExpression(col("N"), typeList(numeric(10, 2), string(3, false)));
        // The STRING part of the extended value is '' only when its inner TYPE part is non-null,
        // so the null checks nest.
        assertEquals("CASE WHEN isNull(CASE WHEN isNull(NNUMERIC) THEN NULL ELSE 0x03:binary(1) END) THEN NULL"
                + " ELSE '':nchar(0) END", msSql.evaluate(DataTypeColumnKind.STRING, extended).toString());
    }

    @Test
    void expressionsWithoutSqlFormAreUnsupported() {
        // TryParseNumeric and DimensionsHash evaluate in memory in FunctionEvaluatorsTest but
        // throw here.
        assertThrows(UnsupportedEvaluableException.class, () -> msSql.evaluate(new TryParseNumericExpression(col("V"), 2)));
        assertThrows(UnsupportedEvaluableException.class, () -> msSql.evaluate(new DimensionsHashExpression(
                Arrays.asList(new DimensionsHashExpression.DimensionHashInfo(col("V"), false)))));
    }

    /** Reads a model column C of kind K as the SQL column CK. */
    private static final class ColumnsHolder implements ISourceHolder<SqlExpression, SelectTableSource> {
        @Override
        public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource row, T info) {
            // The null table qualifier leaves a bare column name. Appending the part kind to the
            // model name produces the SQL names expected above, e.g. AREF_TABLE_ID.
            return SqlExpressions.column(null,
                    SqlIdentifier.name(((ColumnInfo) info).getColumnName() + info.getDataTypeColumnKind()));
        }

        @Override
        public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(RowSource r, Map<String, Expression> e) {
            // The other members throw UnsupportedOperationException, so these tests can only use
            // expressions that read DATA columns directly.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isOwnerOf(RowSource rowSource) { return rowSource == DATA; }

        @Override
        public List<SeparatorColumnInfo> getSeparatorList() { throw new UnsupportedOperationException(); }

        @Override
        public SqlExpression getSourceSeparator(DataTypeColumnKind kind, UUID id) { throw new UnsupportedOperationException(); }
    }
}
