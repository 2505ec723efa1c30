/*
 * Checks DbSpace.merge, which folds a source table into the target table of the same name. The
 * test builds source and target tables with columns and indexes, transfers into both the survivor
 * and another table, a control query and a source table group. It then merges one table pair and
 * checks that every place that read the source table now reads the survivor, merged columns and
 * indexes included.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import static com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition.*;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.internal.migrationbuilder.dbspace.*;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbColumnExpression;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.model.ControlStaticInfo;
import com._1c.dmf.source.Sources;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;
import com.google.common.collect.*;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class DbSpaceTest {
    /**
     * One factory is shared by all helpers; each call creates new column, index and table objects.
     */
    private static final DbObjectFactory F = new DbObjectFactory();

    /**
     * Adds an integer column at the given side, source or target, and returns the column as stored
     * in the table.
     */
    private static IDbColumn col(IDbTable t, DbPosition p, String n) {
        return t.addColumn(p, F.createDbColumn(name(n), SqlOperators.define(MsSqlTypes.integer())));
    }

    /**
     * Indexes are all named _I and cover a single column; they are told apart only by table and
     * side.
     */
    private static IDbIndex idx(IDbTable t, DbPosition p, IDbColumn c) {
        IDbIndexProjection i = F.createDbIndex(name("_I"));
        i.add(c);
        return t.addIndex(p, i);
    }

    @Test
    void mergeKeepsTargetTableWithSourceObjectsAndRepointsAllSql() {
        DbSpace space = new DbSpace();
        // Source _T has _A and _Old with an index on _A. Target _T has _A and _New with an index
        // on _A. Target _O has its own _A. _S2 is grouped with source _T.
        IDbTable s = space.addTable(SOURCE, F.createDbTable(name("_T"), false));
        IDbTable t = space.addTable(TARGET, F.createDbTable(name("_T"), false));
        IDbTable o = space.addTable(TARGET, F.createDbTable(name("_O"), false));
        IDbColumn sA = col(s, SOURCE, "_A"), tA = col(t, TARGET, "_A"), tNew = col(t, TARGET, "_New");
        col(s, SOURCE, "_Old");
        IDbColumn oA = col(o, TARGET, "_A");
        IDbIndex sI = idx(s, SOURCE, sA), tI = idx(t, TARGET, tA);
        IDbTable s2 = space.addTable(SOURCE, F.createDbTable(name("_S2"), false));
        space.addTableGroup(SOURCE, ImmutableList.of(s, s2));
        // Two separate references to the same source table. x reads through r, while y and the
        // control read through r2, so the test can check that a reference not named in the merge
        // is repointed too.
        DbTableReference r = new DbTableReference(s), r2 = new DbTableReference(s);
        IDbTransfer x = space.addTransfer(t);
        x.setSqlRowSource(r);
        x.setColumnExpression(tA, new DbColumnExpression(r, sA));
        x.setColumnExpression(tNew, SqlExpressions.constant(1));
        IDbTransfer y = space.addTransfer(o);
        y.setSqlRowSource(r2);
        y.setColumnExpression(oA, new DbColumnExpression(r2, sA));
        IDbControl c = space.addControl(true, new ControlStaticInfo("C1"));
        c.setControlSource(Sources.sqlSource(SqlOperators.select(SqlOperators.columns(
                SqlOperators.assign(name("a"), new DbColumnExpression(r2, sA))), r2), ImmutableList.of()));

        // The pair names the source table, maps its _A to the target's _A and its index to the
        // target's index, and hands over r and x as the reference and transfer of this pair.
        space.merge(Stream.of(new TableMergePair(s, Stream.of(new MergePair<>(sA, tA)).collect(MergingMap.toMergingMap()),
                Stream.of(new MergePair<>(sI, tI)).collect(MergingMap.toMergingMap()), r, x)).collect(MergingMap.toMergingMap()));

        // Only the source _T is gone; the other tables keep their order.
        assertEquals(ImmutableList.of(t, o, s2), space.getTables());
        assertEquals("_T(SOURCE), _T(TARGET)", t.toString());
        // Merged _A shows both sides. _New exists only on the target, and the unmatched source
        // column _Old is kept after the target's columns.
        assertEquals("[_A(SOURCE), _A(TARGET), _New(TARGET), _Old(SOURCE)]", t.getColumns().toString());
        // The source index is merged into the target index, which now covers the merged column on
        // its source side as well.
        assertEquals(ImmutableList.of(tI), t.getIndexes());
        assertEquals(ImmutableList.of(tA), tI.onSource().getColumns());
        assertTrue(tI.onSource().equalsExceptNames(tI.onTarget()));
        // the transfer into the survivor updates it in place and keeps only the new column
        assertTrue(x.isIntraTable());
        assertEquals(ImmutableSet.of(tNew), x.getColumns());
        // r itself now serves as the update reference and points at the survivor.
        assertSame(x.getSqlRowSource(), x.getUpdateTableReference());
        assertSame(t, x.getUpdateTableReference().getDbTable());
        // SQL elsewhere reads the survivor, groups hold it; an ungrouped table is its own group
        DbColumnExpression read = (DbColumnExpression) y.getColumnExpression(oA);
        // r2 was never named in the merge, yet it now points at the survivor, and the expression
        // reads the merged _A.
        assertSame(y.getSqlRowSource(), read.getTableReference());
        assertSame(t, read.getTableReference().getDbTable());
        assertSame(tA, read.getDbColumn());
        // The control's SELECT prints the merged table and column on both sides, so SQL held
        // inside sources is rewritten too.
        assertEquals("sqlSource(SELECT a = dbColumn(dbTableReference(_T(SOURCE), _T(TARGET)), _A(SOURCE), _A(TARGET)) "
                + "FROM dbTableReference(_T(SOURCE), _T(TARGET)), params=[])", c.getControlSource().toString());
        // The survivor replaces the source table in its group, and _O, which is in no group, forms
        // its own group of one.
        assertEquals(ImmutableSet.of(t, s2), space.getTableGroup(SOURCE, t));
        assertEquals(ImmutableSet.of(o), space.getTableGroup(TARGET, o));
    }
}
