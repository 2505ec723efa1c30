/*
 * Checks that function source holders built from row-source models describe the expected sources,
 * and that evaluation contexts built on them compute values from hand-made rows. holder() asks the
 * injector's source-holder factory for a new holder for each model, and createSource().toString()
 * is compared with an expected text, so that text pins down the structure, the column naming and
 * the order of nested sources. row() and rowSet() build in-memory rows: named columns come from a
 * map, and any sub-source column gives a row set over a fixed list of rows.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders;

import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.evaluationInjector;
import static com._1c.dmf.model.entities.DataType.*;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.internal.migrationbuilder.ChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.model.expressions.*;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.rowsources.FixedData;
import com._1c.dmf.model.rowsources.JoinRowSource;
import com._1c.dmf.model.rowsources.QueryRowSource;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.columns.Column;
import com._1c.dmf.source.columns.Columns;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Injector;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class SourceHoldersTest {
    /**
     * One injector configured for MS SQL Server is shared by every test, because it is static.
     */
    private static final Injector INJECTOR = evaluationInjector(DatabaseType.MS_SQL_SERVER);
    /**
     * MIXED has column M, which allows bool or string(3), and column N, numeric(5,1), with two
     * rows: (true, 1.5) and ("ab", a typed NULL). The two-type column M is what the first test
     * expects to be split into a type column plus one column per type.
     */
    private static final FixedData MIXED = RowSources.fixedData(ImmutableMap.of("M", typeList(bool(), string(3, true)),
            "N", typeList(numeric(5, 1))), Arrays.asList(
            new ConstExpression[] {new BoolConstExpression(true), new NumericConstExpression(new BigDecimal("1.5"))},
            new ConstExpression[] {new StringConstExpression("ab"), new NullConstExpression(typeList(numeric(5, 1)))}));
    /**
     * NUMBERS has the single numeric column X and a single row holding 10.
     */
    private static final FixedData NUMBERS = RowSources.fixedData(ImmutableMap.of("X", typeList(numeric(5, 1))),
            Collections.singletonList(new ConstExpression[] {new NumericConstExpression(BigDecimal.TEN)}));

    /**
     * Each call makes a new holder with a fresh ChangesModelMapping and null as the last argument,
     * so holders never share state between calls.
     */
    private static IFunctionSourceHolder holder(RowSource rowSource) {
        return INJECTOR.getInstance(ISourceHolderFactory.class).createFunctionSourceHolder(rowSource,
                new ChangesModelMapping(), null);
    }

    /** A row answering the named columns, and the given rows for any sub-source. */
    private static IRow row(List<IRow> subRows, Object... namesAndValues) {
        ImmutableMap.Builder<Column<?>, Object> values = ImmutableMap.builder();
        // Arguments alternate between a column name and its value. An odd count throws
        // ArrayIndexOutOfBoundsException on namesAndValues[i + 1]. A repeated name makes
        // ImmutableMap's build() throw, and a null value is rejected by ImmutableMap.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put(Columns.column((String) namesAndValues[i]), namesAndValues[i + 1]);
        }
        ImmutableMap<Column<?>, Object> map = values.build();
        return new IRow() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T getObject(Column<T> column) {
                // Any column whose text starts with "subSource" gets a new row set over subRows,
                // with a new iterator on every call, so the sub-rows can be read again. Other
                // columns not in the map give null.
                return column.toString().startsWith("subSource") ? (T) rowSet(subRows.iterator()) : (T) map.get(column);
            }
        };
    }

    private static IRowSet rowSet(Iterator<IRow> rows) {
        return new IRowSet() {
            private IRow current;

            @Override
            public boolean next() {
                // At the end, current becomes null and next() keeps returning false. getRow()
                // before the first next() also gives null.
                current = rows.hasNext() ? rows.next() : null;
                return current != null;
            }

            @Override
            public IRow getRow() {
                return current;
            }

            @Override
            public void close() {
            }
        };
    }

    @Test
    void fixedDataHasAColumnPerKindWithDefaultsForOtherTypes() {
        // M becomes MTYPE, MBOOL and MSTRING, and N becomes NNUMERIC. Row one is BOOLEAN, true, an
        // empty string and 1.5. Row two is STRING, false, ab and null, so each type column not
        // used by a row holds a default.
        assertEquals("fixedData([MTYPE, MBOOL, MSTRING, NNUMERIC], [[BOOLEAN, true, , 1.5], [STRING, false, ab, null]])",
                holder(MIXED).createSource().toString());
    }

    @Test
    void joinAndMultiSourcesJoinTheirParts() {
        // Each part is rendered by its own holder, so the expected join text reuses exactly how
        // each source prints alone.
        String parts = holder(MIXED).createSource() + ", " + holder(NUMBERS).createSource();
        assertEquals("join(LEFT, " + parts + ", <condition>)", holder(RowSources.join(JoinRowSource.JoinType.LEFT,
                MIXED, NUMBERS, new EqExpression(Expressions.column(MIXED, "N"), Expressions.column(NUMBERS, "X"))))
                .createSource().toString());
        // A multi source over two sources is expected to render as an INNER join of the same
        // parts.
        assertEquals("join(INNER, " + parts + ", <condition>)", holder(RowSources.multi(MIXED, NUMBERS)).createSource()
                .toString());
    }

    @Test
    void queryFiltersThenProjectsItsColumns() {
        Expression x = Expressions.column(NUMBERS, "X");
        // The query selects X as Y from NUMBERS, filtered by X IS NULL, with an empty list and
        // null as the remaining arguments.
        QueryRowSource query = RowSources.fromQuery(new Query(Collections.singletonList(new Query.QueryColumn("Y", x)), NUMBERS,
                new IsNullExpression(x), ImmutableList.of(), null));
        IFunctionSourceHolder holder = holder(query);
        // The filter is applied before the projection, and the projected column appears as __col0
        // rather than Y.
        assertEquals("projection(filtered(fixedData([XNUMERIC], [[10]]), <filter>), [__col0])",
                holder.createSource().toString());
        // Evaluating the query's column Y reads __col0 from the row, so a row holding 1 there
        // yields 1.
        assertEquals(BigDecimal.ONE, INJECTOR.getInstance(IEvaluationContextFactory.class).createFunctionContext(holder)
                .evaluate(Expressions.column(query, "Y")).apply(row(ImmutableList.of(), "__col0", BigDecimal.ONE)));
    }

    @Test
    void scalarTakesTheOnlyRowOfItsSubSource() {
        // This sub-source has one numeric column Z and no fixed rows. The rows the scalar sees
        // come from the sub-source column that row() answers.
        FixedData single = RowSources.fixedData(ImmutableMap.of("Z", typeList(numeric(5, 1))), ImmutableList.of());
        IFunctionSourceHolder holder = holder(NUMBERS);
        // The context is created from the NUMBERS holder, and evaluating the scalar adds the
        // sub-source to that holder, as the last assertion shows.
        Function<IRow, Object> scalar = INJECTOR.getInstance(IEvaluationContextFactory.class).createFunctionContext(holder)
                .evaluate(new ScalarExpression(single));
        IRow z = row(ImmutableList.of(), "ZNUMERIC", BigDecimal.ONE);
        // With no sub-rows the result is null, with one row it is that row's ZNUMERIC value, and
        // with two rows it is an IllegalArgumentException.
        assertNull(scalar.apply(row(ImmutableList.of())));
        assertEquals(BigDecimal.ONE, scalar.apply(row(ImmutableList.of(z))));
        assertThrows(IllegalArgumentException.class, () -> scalar.apply(row(ImmutableList.of(z, z))));
        // The sub-source is keyed by a 36-character text of hex digits and dashes, so it is
        // matched by a pattern rather than by exact text.
        assertTrue(holder.createSource().toString().matches("withSubSources\\(fixedData\\(\\[XNUMERIC], \\[\\[10]]\\), "
                + "\\{[-0-9a-f]{36}=fixedData\\(\\[ZNUMERIC], \\[]\\)}\\)"));
    }
}
