/*
 * Tests optimizers that rewrite a DbSpace of source and target tables, columns, indexes and
 * transfers. Helpers add tables, columns, temporary columns and transfers to the instance field
 * space. Each test builds a small space, runs one or more optimizers in a fixed order, and then
 * checks the remaining columns, the column expressions, the transfers, or the exact
 * MigrationBuilderException message. mergedWithTemporary runs MergeOptimizer first, so the
 * temporary-column tests start from a source and target table that are already merged.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import static com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition.*;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static com._1c.dmf.sql.expressions.SqlExpressions.*;
import static com._1c.dmf.sql.operators.SqlOperators.define;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.integer;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql.MsSqlMergingConditions;
import com._1c.dmf.internal.migrationbuilder.dbspace.*;
import com._1c.dmf.internal.migrationbuilder.dbspace.impl.*;
import com._1c.dmf.internal.migrationbuilder.optimizers.merging.MergeOptimizer;
import com._1c.dmf.internal.migrationbuilder.specialsql.*;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.*;
import com.google.common.collect.*;
import java.util.function.BiFunction;
import org.junit.jupiter.api.Test;

class OptimizersTest {
    /**
     * One factory is shared by all tests. INT is the plain integer definition that every helper
     * column gets.
     */
    private static final DbObjectFactory F = new DbObjectFactory();
    private static final ColumnDefinition INT = define(integer());
    /**
     * The field is not static and not final, so each test instance starts with an empty space, and
     * a test may replace it to build a second scenario.
     */
    private DbSpace space = new DbSpace();

    private IDbTable table(DbPosition p, String n) {
        return space.addTable(p, F.createDbTable(name(n), false));
    }

    private static IDbColumn col(IDbTable tb, DbPosition p, String n) {
        return tb.addColumn(p, F.createDbColumn(name(n), INT));
    }

    /**
     * A temporary column is added without a position, unlike col().
     */
    private static IDbColumn tmp(IDbTable tb, String n) {
        return tb.addTemporaryColumn(F.createDbColumn(name(n), INT));
    }

    /**
     * The row source must be set here, because optimizers read it from the transfer.
     */
    private IDbTransfer transfer(IDbTable into, TableSource from) {
        IDbTransfer x = space.addTransfer(into);
        x.setSqlRowSource(from);
        return x;
    }

    private static DbColumnExpression dbc(DbTableReference r, IDbColumn c) {
        return new DbColumnExpression(r, c);
    }

    /** Source _T (_ID, _A) merged into target _T (_ID, temporary _Tmp); returns the transfer _U._B = _T._Tmp. */
    private IDbTransfer mergedWithTemporary(BiFunction<DbTableReference, IDbColumn, SqlExpression> tmpExpression, boolean indexTmp) {
        // Source _T and target _T share a name so that MergeOptimizer can merge them. Transfer x
        // copies _ID and computes _Tmp from _A, and transfer y reads _Tmp through the target
        // reference into _U._B.
        IDbTable s = table(SOURCE, "_T"), t = table(TARGET, "_T"), u = table(TARGET, "_U");
        DbTableReference r = new DbTableReference(s), rt = new DbTableReference(t);
        IDbColumn sId = col(s, SOURCE, "_ID"), sA = col(s, SOURCE, "_A"), tTmp = tmp(t, "_Tmp");
        IDbTransfer x = transfer(t, r);
        x.setColumnExpression(col(t, TARGET, "_ID"), dbc(r, sId));
        x.setColumnExpression(tTmp, tmpExpression.apply(r, sA));
        // The optional index holds the temporary column, which makes the reduce optimizer fail.
        if (indexTmp) {
            t.addIndex(TARGET, F.createDbIndex(name("_I"))).onTarget().add(tTmp);
        }
        IDbTransfer y = transfer(u, rt);
        y.setColumnExpression(col(u, TARGET, "_B"), dbc(rt, tTmp));
        // The merge runs here, so callers receive y in an already merged space. y is returned
        // because its expression is the one a reduction rewrites.
        new MergeOptimizer(new MsSqlMergingConditions()).optimize(space);
        return y;
    }

    @Test
    void intraTableTemporaryColumnsAreInlinedAndEmptyIntraTableTransfersDropped() {
        // concat(_A) is an expression computed from the source table alone, which is the case the
        // reducer can inline.
        IDbTransfer y = mergedWithTemporary((r, a) -> concat(dbc(r, a)), false);
        IDbTable t = space.getTables().iterator().next();
        // After reduction, _Tmp no longer appears among the table's columns.
        new ReduceTemporaryColumnsForIntraTableTransfersOptimizer().optimize(space);
        assertEquals("[_ID(SOURCE), _ID(TARGET), _A(SOURCE)]", t.getColumns().toString());
        // The reference is read back from y, so the expected expression uses y's current table
        // reference.
        DbTableReference rt = (DbTableReference) y.getSqlRowSource();
        // _U._B now holds concat applied to the table's second column, _A, instead of a read of
        // _Tmp.
        assertEquals(concat(dbc(rt, t.getColumns().get(1))), y.getColumnExpression(y.getColumns().iterator().next()));
        // the merged transfer is now empty: an intra-table one is dropped, any other is an error
        IDbTransfer z = space.addTransfer(table(TARGET, "_Z"));
        MigrationBuilderException e = assertThrows(MigrationBuilderException.class, () -> new EmptyDbTransfersOptimizer().optimize(space));
        // The message is compared word for word, so its text must not change.
        assertEquals("Trasfer for table _Z(TARGET) has no columns", e.getMessage());
        // Once _Z's transfer is removed, the only empty transfer left is the merged intra-table
        // one. It is dropped without error, leaving just y.
        space.remove(z);
        new EmptyDbTransfersOptimizer().optimize(space);
        assertEquals(ImmutableList.of(y), space.getTransfers());
    }

    @Test
    void intraTableTemporaryColumnsMustNotBeIndexedNorReadThroughTwoReferences() {
        // With dbc as the expression, _Tmp is a plain copy of _A, and the index added on it is
        // what the optimizer rejects.
        mergedWithTemporary(OptimizersTest::dbc, true);
        assertEquals("Indexes _I(TARGET) contain temporary columns", assertThrows(MigrationBuilderException.class,
                () -> new ReduceTemporaryColumnsForIntraTableTransfersOptimizer().optimize(space)).getMessage());
        // A new space is needed because the first scenario's tables and transfers would otherwise
        // remain.
        space = new DbSpace();
        // Two distinct DbTableReference objects to the same table are read in one expression,
        // which the reducer refuses.
        mergedWithTemporary((r, a) -> concat(dbc(r, a), dbc(new DbTableReference(r.getDbTable()), a)), false);
        assertEquals("Temporary column expression contains different references to table _T(SOURCE), _T(TARGET)",
                assertThrows(MigrationBuilderException.class,
                        () -> new ReduceTemporaryColumnsForIntraTableTransfersOptimizer().optimize(space)).getMessage());
    }

    @Test
    void newColumnWithConstantValueGetsItAsDefault() {
        IDbTable t = table(SOURCE, "_T");
        // The projection makes _T exist in both positions, so its target columns count as new
        // columns of an existing table.
        t.addProjection(TARGET, F.createDbTable(name("_T"), false));
        DbTableReference r = new DbTableReference(t);
        IDbColumn id = col(t, SOURCE, "_ID"), c = col(t, TARGET, "_C"), d = col(t, TARGET, "_D");
        // _N gets a definition with explicit arguments, unlike _C and _D, which use INT.
        IDbColumn n = t.addColumn(TARGET, F.createDbColumn(name("_N"), define(integer(), true, false, null, null)));
        IDbTransfer x = transfer(t, r);
        // _C gets a cast constant, _D copies a column, and _N gets a bare constant. Only _C's
        // value moves into the column default and leaves the transfer, as the next assertions
        // show.
        x.setColumnExpression(c, cast(constant(5), integer()));
        x.setColumnExpression(d, dbc(r, id));
        x.setColumnExpression(n, constant(5));
        new NewColumnsOptimizer().optimize(space);
        assertEquals("int NOT NULL DEFAULT cast(5, int)", c.onTarget().getColumnDefinition().toString());
        assertEquals(ImmutableSet.of(d, n), x.getColumns());
        assertNull(d.onTarget().getColumnDefinition().getDefaultExpression());
    }

    @Test
    void temporaryColumnsAreReplacedByEqualColumnsAndDroppedWhenUnused() {
        IDbTable s = table(SOURCE, "_S"), t = table(TARGET, "_T"), u = table(TARGET, "_U");
        DbTableReference rs = new DbTableReference(s), rt = new DbTableReference(t);
        // _TmpA will hold the same expression as _A, _TmpB a different one, and _TmpC is never set
        // or read.
        IDbColumn v = col(s, SOURCE, "_V"), k = col(t, TARGET, "_K"), a = col(t, TARGET, "_A"), tmpA = tmp(t, "_TmpA"), tmpB = tmp(t, "_TmpB");
        tmp(t, "_TmpC");
        IDbTransfer x = transfer(t, rs);
        x.setColumnExpression(k, constant(1));
        x.setColumnExpression(a, dbc(rs, v));
        x.setColumnExpression(tmpA, dbc(rs, v));
        x.setColumnExpression(tmpB, concat(dbc(rs, v)));
        IDbTransfer y = transfer(u, rt);
        IDbColumn b1 = col(u, TARGET, "_B1"), b2 = col(u, TARGET, "_B2");
        y.setColumnExpression(b1, dbc(rt, tmpA));
        y.setColumnExpression(b2, dbc(rt, tmpB));
        // Reads of _TmpA are replaced by reads of _A, because both are filled with the same
        // expression. _TmpB has no equal column and stays.
        new ReduceTemporaryColumnsOptimizer().optimize(space);
        rt = (DbTableReference) y.getSqlRowSource();
        assertEquals(dbc(rt, a), y.getColumnExpression(b1));
        assertEquals(dbc(rt, tmpB), y.getColumnExpression(b2));
        // _TmpA is no longer read and _TmpC was never used, so both leave the table. _TmpA also
        // leaves the transfer.
        new NotUsedTemporaryColumnsOptimizer().optimize(space);
        assertEquals(ImmutableList.of(k, a, tmpB), t.getColumns());
        assertEquals(ImmutableSet.of(k, a, tmpB), x.getColumns());
    }

    @Test
    void joinedColumnsAreReadFromTheLeftTableWhereAnInnerJoinEquatesThem() {
        IDbTable a = table(SOURCE, "_A"), b = table(SOURCE, "_B"), t = table(TARGET, "_T");
        DbTableReference ra = new DbTableReference(a), rb = new DbTableReference(b);
        IDbColumn aId = col(a, SOURCE, "_ID"), aRef = col(a, SOURCE, "_Ref"), bId = col(b, SOURCE, "_ID"), bName = col(b, SOURCE, "_Name");
        IDbColumn c1 = col(t, TARGET, "_C1"), c2 = col(t, TARGET, "_C2"), c3 = col(t, TARGET, "_C3");
        // Trace of the condition: b._ID = a._Ref lets c1 read a._Ref, and a._ID = b._Name lets c3
        // read a._ID. c2 already reads from the left table and stays as it is.
        SqlExpression condition = and(and(eq(dbc(rb, bId), dbc(ra, aRef)), eq(dbc(ra, aId), dbc(rb, bName))), eq(dbc(ra, aRef), dbc(ra, aId)));
        IDbTransfer x = transfer(t, SqlOperators.join(ra, JoinedTable.JoinType.INNER, rb, condition));
        x.setColumnExpression(c1, concat(dbc(rb, bId)));
        x.setColumnExpression(c2, dbc(ra, aRef));
        x.setColumnExpression(c3, dbc(rb, bName));
        // a LEFT join leaves _B's columns NULL where no row matches: they are read as they are
        IDbTransfer y = transfer(t, SqlOperators.join(ra, JoinedTable.JoinType.LEFT, rb, condition));
        y.setColumnExpression(c3, dbc(rb, bName));
        // Both transfers are rewritten in one run. Only the INNER join one changes.
        new SimplifyJoinedExpressionsOptimizer().optimize(space);
        assertEquals(concat(dbc(ra, aRef)), x.getColumnExpression(c1));
        assertEquals(dbc(ra, aRef), x.getColumnExpression(c2));
        assertEquals(dbc(ra, aId), x.getColumnExpression(c3));
        assertEquals(dbc(rb, bName), y.getColumnExpression(c3));
    }

    @Test
    void indexesAreRemovedFromTablesOnlyInTheGivenPosition() {
        // _S exists only in the source, _B in both positions through its projection, and _T only
        // in the target.
        IDbTable s = table(SOURCE, "_S"), both = table(SOURCE, "_B"), t = table(TARGET, "_T");
        both.addProjection(TARGET, F.createDbTable(name("_B"), false));
        for (IDbTable tb : ImmutableList.of(s, both, t)) {
            // The index goes to the source position for _S and _B, and to the target position for
            // _T.
            tb.addIndex(tb.presentInSource() ? SOURCE : TARGET, F.createDbIndex(name("_I")));
        }
        new RemoveIndexesOptimizer(SOURCE).optimize(space);
        // Only _S loses its index. _B keeps its index, although that index was added at the source
        // position, because the table also exists in the target. _T is in the target position
        // only.
        assertEquals(ImmutableList.of(0, 1, 1), ImmutableList.of(s.getIndexes().size(), both.getIndexes().size(), t.getIndexes().size()));
    }
}
