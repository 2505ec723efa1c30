/*
 * Tests the rules that decide whether a source object may merge with a target object. It covers
 * the MergingMap lookup, column, index and table compatibility under the PostgreSQL, MS SQL and
 * identical conditions, the static MergingConditionUtils checks, and MergeOptimizer from start to
 * end. Each test instance gets a fresh space holding a source and a target table both named _T.
 * Helpers add columns and indexes, and map() turns alternating source and target arguments into a
 * MergingMap that the index and table checks consult.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers.merging;

import static com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition.*;
import static com._1c.dmf.internal.migrationbuilder.optimizers.merging.MergingConditionUtils.*;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.operators.SqlOperators.define;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.integer;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql.MsSqlMergingConditions;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.postgresql.PostgresqlMergingConditions;
import com._1c.dmf.internal.migrationbuilder.dbspace.*;
import com._1c.dmf.internal.migrationbuilder.dbspace.impl.*;
import com._1c.dmf.internal.migrationbuilder.specialsql.*;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.*;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;
import com.google.common.collect.ImmutableList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class MergingConditionsTest {
    private static final DbObjectFactory F = new DbObjectFactory();
    /**
     * PK is the definition used for the key columns in the primary-key checks. It is built with
     * explicit flags, unlike INT.
     */
    private static final ColumnDefinition INT = define(integer()), PK = define(integer(), false, true, null, null);
    private final IMergingConditions pg = new PostgresqlMergingConditions(), ms = new MsSqlMergingConditions(),
            id = new IdenticalMergingConditions();
    private final DbSpace space = new DbSpace();
    /**
     * Field initializers run in order, so space exists before table() adds s and t to it.
     */
    private final IDbTable s = table(SOURCE, "_T"), t = table(TARGET, "_T");

    private IDbTable table(DbPosition p, String n) {
        return space.addTable(p, F.createDbTable(name(n), false));
    }

    private static IDbColumn col(IDbTable tb, DbPosition p, String n, ColumnDefinition d) {
        return tb.addColumn(p, F.createDbColumn(name(n), d));
    }

    /**
     * Columns are added in argument order, and that order decides whether two indexes match.
     */
    private static IDbIndex idx(IDbTable tb, DbPosition p, String n, boolean unique, boolean clustered, IDbColumn... cs) {
        IDbIndexProjection i = F.createDbIndex(name(n));
        i.setUnique(unique);
        i.setClustered(clustered);
        i.addAll(asList(cs));
        return tb.addIndex(p, i);
    }

    private static <T> MergePair<T> p(T from, T to) {
        return new MergePair<>(from, to);
    }

    /** Pairs (source, target) given one after another. */
    @SafeVarargs
    private static <T> MergingMap<T, MergePair<T>> map(T... st) {
        // Pairs are taken from indices 0 and 1, then 2 and 3, and so on. For example map("a", "A",
        // "b", "B") gives (a, A) and (b, B). A trailing odd argument is dropped by limit(length /
        // 2), and map() gives an empty map.
        return Stream.iterate(0, i -> i + 2).limit(st.length / 2).map(i -> p(st[i], st[i + 1])).collect(MergingMap.toMergingMap());
    }

    @Test
    void mergingMapFindsPartnersBothWaysAndComparesCollections() {
        MergingMap<String, MergePair<String>> m = map("a", "A", "b", "B");
        // mergedWith answers from either side, and it gives null for an item in no pair.
        assertEquals("A", m.mergedWith("a"));
        assertEquals("b", m.mergedWith("B"));
        assertNull(m.mergedWith("c"));
        assertTrue(m.canBeMerged("B"));
        // Ordered comparison: each position must hold a merged pair, and the sizes must agree. "x"
        // has no partner, so the last case fails.
        assertTrue(m.areCollectionsMerged(asList("a", "b"), asList("A", "B")));
        assertFalse(m.areCollectionsMerged(asList("a", "b"), asList("B", "A")));
        assertFalse(m.areCollectionsMerged(asList("a", "b"), asList("A")));
        assertFalse(m.areCollectionsMerged(asList("a"), asList("A", "x")));
        // Order is ignored here, but every item still needs its partner. "c" mapped to "c" is not
        // a pair.
        assertTrue(m.areCollectionsMergedInAnyOrder(asList("a", "b"), asList("B", "A")));
        assertFalse(m.areCollectionsMergedInAnyOrder(asList("a", "b"), asList("A")));
        assertFalse(m.areCollectionsMergedInAnyOrder(asList("a", "c"), asList("A", "c")));
    }

    @Test
    void columnsMergeWhenDefinitionsAgreeAndEachSideIsInItsOwnPositionOnly() {
        // sA carries a default of 0, while the other three columns are plain INT.
        IDbColumn sA = col(s, SOURCE, "_A", define(integer(), constant(0))), sB = col(s, SOURCE, "_B", INT);
        IDbColumn tA = col(t, TARGET, "_A", INT), tB = col(t, TARGET, "_B", INT);
        // a source default is dropped when the target has none; names matter only to the identical conditions
        assertTrue(pg.isCompatibleColumns(p(sA, tA)));
        assertTrue(ms.isCompatibleColumns(p(sA, tB)));
        // The identical conditions reject sA with tA, because their definitions differ. They
        // accept sB with tB, same name and definition, and reject sB with tA because the names
        // differ.
        assertFalse(id.isCompatibleColumns(p(sA, tA)));
        assertTrue(id.isCompatibleColumns(p(sB, tB)));
        assertFalse(id.isCompatibleColumns(p(sB, tA)));
        // a target default, the type and the computed flag must agree
        assertFalse(columnCanBeMerged(p(sA, col(t, TARGET, "_D", define(integer(), constant(1))))));
        assertFalse(columnCanBeMerged(p(sB, col(t, TARGET, "_N", define(MsSqlTypes.numeric(10, 0))))));
        assertFalse(columnCanBeMerged(p(sB, t.addColumn(TARGET, F.createComputedDbColumn(name("_C"), INT)))));
        // A temporary target column is refused even with the same name and definition.
        assertFalse(columnCanBeMerged(p(sB, t.addTemporaryColumn(F.createDbColumn(name("_B"), INT)))));
        // Giving sB a target projection means it no longer exists only in the source, so it cannot
        // merge with tB.
        sB.addProjection(TARGET, F.createDbColumn(name("_B"), INT));
        assertFalse(columnCanBeMerged(p(sB, tB)));
    }

    @Test
    void indexesMergeWithSameFlagsOverMergedColumnsInOrder() {
        IDbColumn sA = col(s, SOURCE, "_A", INT), sB = col(s, SOURCE, "_B", INT);
        IDbColumn tA = col(t, TARGET, "_A", INT), tB = col(t, TARGET, "_B", INT);
        MergingMap<IDbColumn, MergePair<IDbColumn>> cols = map(sA, tA, sB, tB);
        // sI, tI and tJ all cover _A then _B with the same flags. They differ only by name, which
        // only the identical conditions check.
        IDbIndex sI = idx(s, SOURCE, "_I", false, false, sA, sB), tI = idx(t, TARGET, "_I", false, false, tA, tB);
        IDbIndex tJ = idx(t, TARGET, "_J", false, false, tA, tB);
        assertTrue(id.canIndexesBeMerged(p(sI, tI), cols));
        assertTrue(pg.canIndexesBeMerged(p(sI, tJ), cols));
        assertFalse(id.canIndexesBeMerged(p(sI, tJ), cols));
        // A unique flag that differs, a reversed column order, or a column map lacking the _B pair
        // each prevents renaming.
        assertFalse(indexCanRename(p(sI, idx(t, TARGET, "_U", true, false, tA, tB)), cols));
        assertFalse(indexCanRename(p(sI, idx(t, TARGET, "_R", false, false, tB, tA)), cols));
        assertFalse(indexCanRename(p(sI, tI), map(sA, tA)));
        // MS SQL merges any two clustered indexes; otherwise the clustered flags must agree
        IDbIndex sK = idx(s, SOURCE, "_K", false, true, sA), tK = idx(t, TARGET, "_K", false, true, tB);
        assertTrue(ms.canIndexesBeMerged(p(sK, tK), cols));
        assertFalse(pg.canIndexesBeMerged(p(sK, tK), cols));
        assertFalse(ms.canIndexesBeMerged(p(sI, idx(t, TARGET, "_L", false, true, tA, tB)), cols));
    }

    @Test
    void tablesMergeByDbmsRules() {
        IDbColumn sId = col(s, SOURCE, "_ID", PK), sA = col(s, SOURCE, "_A", INT);
        IDbColumn tId = col(t, TARGET, "_ID", PK), tA = col(t, TARGET, "_A", INT);
        IDbColumn tTmp = t.addTemporaryColumn(F.createDbColumn(name("_Tmp"), INT));
        DbTableReference r = new DbTableReference(s);
        IDbTransfer x = space.addTransfer(t);
        x.setSqlRowSource(r);
        x.setColumnExpression(tId, new DbColumnExpression(r, sId));
        x.setColumnExpression(tA, new DbColumnExpression(r, sA));
        x.setColumnExpression(tTmp, SqlExpressions.concat(new DbColumnExpression(r, sA)));
        // All column pairs are given and the second map is empty. noKey omits the _ID pair.
        TableMergePair all = new TableMergePair(s, map(sId, tId, sA, tA), map(), r, x);
        TableMergePair noKey = new TableMergePair(s, map(sA, tA), map(), r, x);
        assertTrue(primaryKeyCanBeMerged(all));
        assertFalse(primaryKeyCanBeMerged(noKey));
        // a temporary column computed from the source alone is no obstacle
        assertTrue(pg.canTablesBeMerged(all) && ms.canTablesBeMerged(all) && id.canTablesBeMerged(all));
        assertFalse(pg.canTablesBeMerged(noKey) || ms.canTablesBeMerged(noKey) || id.canTablesBeMerged(noKey));
        // MS SQL refuses a pair with no column pairs at all.
        assertFalse(ms.canTablesBeMerged(new TableMergePair(s, map(), map(), r, x)));
        // an unmatched new column: MS SQL merges partially, the others do not
        x.setColumnExpression(col(t, TARGET, "_New", INT), constant(1));
        assertTrue(ms.canTablesBeMerged(all));
        assertFalse(pg.canTablesBeMerged(all) || id.canTablesBeMerged(all));
        // primary keys are compared position by position
        col(t, TARGET, "_ID2", PK);
        assertFalse(primaryKeyCanBeMerged(all));
        // identical merging needs the whole group to merge
        assertEquals(1, id.prepareMergingMap(Stream.of(all), space).getMergingPairs().size());
        // Grouping s with _Other, which has no pair, empties the identical result, while MS SQL
        // still merges.
        space.addTableGroup(SOURCE, ImmutableList.of(s, table(SOURCE, "_Other")));
        assertTrue(id.prepareMergingMap(Stream.of(all), space).isEmpty());
        assertEquals(1, ms.prepareMergingMap(Stream.of(all), space).getMergingPairs().size());
    }

    /** Target table filled by a single unfiltered SQL copy of the key _ID of a source table. */
    private IDbTransfer copy(String from, String to) {
        // The source and target each get a key column _ID, and the transfer copies one to the
        // other.
        IDbTable src = table(SOURCE, from), dst = table(TARGET, to);
        DbTableReference r = new DbTableReference(src);
        IDbTransfer x = space.addTransfer(dst);
        x.setSqlRowSource(r);
        x.setColumnExpression(col(dst, TARGET, "_ID", PK), new DbColumnExpression(r, col(src, SOURCE, "_ID", PK)));
        return x;
    }

    @Test
    void mergeOptimizerMergesOnlyASameNamedTableReadWholeByTheSingleTransfer() {
        // _A is left-joined to _O, _B is inner-joined, _C is filtered, and _D goes to the
        // differently named _E.
        IDbTransfer left = copy("_A", "_A"), inner = copy("_B", "_B"), filtered = copy("_C", "_C");
        copy("_D", "_E");
        IDbTable other = table(SOURCE, "_O");
        left.setSqlRowSource(SqlOperators.join(left.getSqlRowSource(), JoinedTable.JoinType.LEFT,
                new DbTableReference(other), constant(1)));
        inner.setSqlRowSource(SqlOperators.join(inner.getSqlRowSource(), JoinedTable.JoinType.INNER,
                new DbTableReference(other), constant(1)));
        filtered.setFilterExpression(constant(1));
        // Only _A is still read whole, because a left join keeps every row of _A. The inner join
        // and the filter may drop rows, and _D's target name differs.
        new MergeOptimizer(pg).optimize(space);
        assertEquals(ImmutableList.of("_A"), space.getTables().stream().filter(tb -> tb.presentInSource() && tb.presentInTarget())
                .map(tb -> tb.onTarget().getName().toString()).collect(Collectors.toList()));
        // After merging, the transfer copies the table onto itself, and its _ID copy is gone.
        assertTrue(left.isIntraTable());
        assertTrue(left.getColumns().isEmpty());
    }
}
