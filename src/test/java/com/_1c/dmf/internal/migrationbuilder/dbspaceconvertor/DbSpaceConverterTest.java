/*
 * Builds small DbSpace models of source and target tables, columns and indexes, and checks what
 * the injected IDbSpaceConverter does with them. The first test checks the validation errors it
 * reports for a changed table. The second checks its rejection of transfers it cannot express. The
 * third checks its pre-commit and post-commit names and rename order. Each helper adds an object
 * at a DbPosition or projects a SOURCE object onto TARGET under the same name. conversionError
 * always converts the current value of the space field, so a test that starts a second model must
 * assign space first.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import static com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition.*;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.operators.SqlOperators.define;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.integer;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql.MsSqlMergingConditions;
import com._1c.dmf.internal.migrationbuilder.dbspace.*;
import com._1c.dmf.internal.migrationbuilder.dbspace.impl.*;
import com._1c.dmf.internal.migrationbuilder.optimizers.merging.MergeOptimizer;
import com._1c.dmf.internal.migrationbuilder.specialsql.*;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;
import com.google.inject.Guice;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class DbSpaceConverterTest {
    private static final DbObjectFactory F = new DbObjectFactory();
    /**
     * INT is a plain integer definition. PK passes four more positional arguments to define, and
     * the first test uses it to change a column's primary-key flag.
     */
    private static final ColumnDefinition INT = define(integer()), PK = define(integer(), false, true, null, null);
    /**
     * Built from DbSpaceConverterModule, so the test covers the converter wired as that module
     * binds it, not a hand-made instance.
     */
    private final IDbSpaceConverter converter = Guice.createInjector(new DbSpaceConverterModule()).getInstance(IDbSpaceConverter.class);
    /**
     * Not final: transfersTheConverterCannotExpressAreRejected replaces it, and conversionError
     * reads the field at call time.
     */
    private DbSpace space = new DbSpace();

    private IDbTable table(DbPosition p, String n) {
        return space.addTable(p, F.createDbTable(name(n), false));
    }

    /**
     * A table present on both sides under one name: added at SOURCE and projected to TARGET, so
     * the converter sees it as one table rather than a drop plus a create.
     */
    private IDbTable both(String n) {
        IDbTable t = table(SOURCE, n);
        t.addProjection(TARGET, F.createDbTable(name(n), false));
        return t;
    }

    private static IDbColumn col(IDbTable t, DbPosition p, String n, ColumnDefinition d) {
        return t.addColumn(p, F.createDbColumn(name(n), d));
    }

    /**
     * The two definitions may differ, which is how the first test models a changed column type,
     * nullability or key flag.
     */
    private static IDbColumn both(IDbTable t, String n, ColumnDefinition source, ColumnDefinition target) {
        IDbColumn c = col(t, SOURCE, n, source);
        c.addProjection(TARGET, F.createDbColumn(name(n), target));
        return c;
    }

    /**
     * Returns an index that is not yet attached. The caller adds it with addIndex or passes it to
     * addProjection to give the other side of the same index.
     */
    private static IDbIndexProjection idx(String n, boolean clustered, IDbColumn... cs) {
        IDbIndexProjection i = F.createDbIndex(name(n));
        i.setClustered(clustered);
        i.addAll(asList(cs));
        return i;
    }

    /**
     * Fails the test unless conversion throws MigrationBuilderException, and returns only its
     * message for exact comparison.
     */
    private String conversionError() {
        return assertThrows(MigrationBuilderException.class, () -> converter.convertToMigrationModel(space)).getMessage();
    }

    @Test
    void validatorReportsEachUnsupportedChangeOfATable() {
        // Table _T gathers one unsupported change of each kind. Table _V holds changes the
        // validator accepts, so the expected message names only _T.
        IDbTable t = both("_T"), v = both("_V");
        IDbColumn type = both(t, "_Type", INT, define(MsSqlTypes.numeric(10, 0)));
        IDbColumn nul = both(t, "_Null", INT, define(integer(), true, false, null, null));
        both(t, "_Pk", INT, PK);
        // The source column is plain and its TARGET projection is computed, which yields the
        // computable-column error.
        col(t, SOURCE, "_Comp", INT).addProjection(TARGET, F.createComputedDbColumn(name("_Comp"), INT));
        t.addIndex(SOURCE, idx("_I", false, type)).addProjection(TARGET, idx("_I", false, nul));
        // A clustered index present only at TARGET, on top of the changed non-clustered _I.
        t.addIndex(TARGET, idx("_K", true, type));
        // A transfer into _T is what produces the leading "Data modification is not supported"
        // entry.
        space.addTransfer(t);
        // unchanged objects, and a changed clustered index of the target, pass
        IDbColumn x = both(v, "_X", INT, INT);
        v.addIndex(SOURCE, idx("_J", false, x)).addProjection(TARGET, idx("_J", false, x));
        // The TARGET projection of the clustered _C gets no columns, yet per the comment above it
        // still passes.
        v.addIndex(SOURCE, idx("_C", true, x)).addProjection(TARGET, idx("_C", true));
        // The entries are compared in exactly this order, each one ending with "\t\t\n" before the
        // next, so reordering the checks in the validator breaks this assertion.
        assertEquals("DbSpace is invalid:\n\t\tDbTable _T(SOURCE), _T(TARGET) is invalid: " + String.join("\t\t\n",
                "Data modification is not supported", "Change column type is not supported",
                "Change column nullability is not supported", "Change primary key is not supported",
                "Change computable column is not supported", "Table contains more than one clustered index",
                "Changes indexes is not supported"), conversionError());
    }

    @Test
    void transfersTheConverterCannotExpressAreRejected() {
        // A table that exists only at TARGET and whose transfer reads its own rows.
        IDbTable n = table(TARGET, "_N");
        DbTableReference rn = new DbTableReference(n);
        IDbTransfer x = space.addTransfer(n);
        x.setSqlRowSource(rn);
        x.setColumnExpression(col(n, TARGET, "_A", INT), new DbColumnExpression(rn, col(n, TARGET, "_B", INT)));
        // The message uses the pre-commit name _N_NO, the name that
        // namesBeforeAndAfterCommitAndRenameOrder shows a new table gets while an old one still
        // holds its name.
        assertEquals("DbTrasfer for table _N_NO contains dependencies on the target table", conversionError());

        // conversionError reads this field, so the second case needs a fresh model assigned here.
        space = new DbSpace();
        // Two separate tables named _T, not projections of one table, so the transfer copies
        // within one table name.
        IDbTable s = table(SOURCE, "_T"), t = table(TARGET, "_T");
        DbTableReference r = new DbTableReference(s);
        IDbTransfer y = space.addTransfer(t);
        y.setSqlRowSource(r);
        y.setColumnExpression(col(t, TARGET, "_ID", PK), new DbColumnExpression(r, col(s, SOURCE, "_ID", PK)));
        // The merge optimizer runs over the transfer first, and the column with a server-side
        // expression is added only after it.
        new MergeOptimizer(new MsSqlMergingConditions()).optimize(space);
        y.addColumn(col(t, TARGET, "_New", INT), row -> constant(1));
        assertEquals("Intra table transfer with server processing is not supporter (table: _T)", conversionError());
    }

    @Test
    void namesBeforeAndAfterCommitAndRenameOrder() {
        // Pairs of new and old objects share names (_S, _C, _I). _K only exists new, while the old
        // index already carries _K_NO. The remaining objects, including the temporary table and
        // column, have no rival.
        IDbTable newS = table(TARGET, "_S"), oldS = table(SOURCE, "_S"), t = both("_T"), z = space.addTemporaryTable(F.createDbTable(name("_Z"), true));
        IDbColumn y = col(newS, TARGET, "_Y", INT), x = col(oldS, SOURCE, "_X", INT), a = both(t, "_A", INT, INT);
        IDbColumn newC = col(t, TARGET, "_C", INT), oldC = col(t, SOURCE, "_C", INT), tmp = t.addTemporaryColumn(F.createDbColumn(name("_Tmp"), INT));
        IDbIndex newI = t.addIndex(TARGET, idx("_I", false, a)), oldI = t.addIndex(SOURCE, idx("_I", false, a));
        IDbIndex newK = t.addIndex(TARGET, idx("_K", false, a)), oldK = t.addIndex(SOURCE, idx("_K_NO", false, a));
        IDbColumn zc = col(z, TARGET, "_Q", INT);
        // Created directly, not through the converter, to read the names it assigns.
        NamesMap m = new NamesMapFactory().createNamesMap(space);
        List<IDbObject<?>> all = asList(newS, y, oldS, x, t, a, newC, oldC, tmp, newI, oldI, newK, oldK, z, zc);
        // For each object the expected pattern holds: a new object that collides is _NO before
        // commit and takes the plain name after, and the old one keeps its name before and becomes
        // _OO after. The old index literally named _K_NO stays _K_NO on both sides, while the new
        // _K is also _K_NO before commit and _K after.
        assertEquals(asList("_S_NO>_S", "_Y>_Y", "_S>_S_OO", "_X>_X", "_T>_T", "_A>_A", "_C_NO>_C", "_C>_C_OO", "_Tmp>_Tmp",
                        "_I_NO>_I", "_I>_I_OO", "_K_NO>_K", "_K_NO>_K_NO", "_Z>_Z", "_Q>_Q"),
                all.stream().map(o -> m.beforeCommit(o) + ">" + m.afterCommit(o)).collect(Collectors.toList()));
        // Lookup is by the object registered in this space: an equal-looking table from another
        // DbSpace throws, and the message shows its name and position.
        assertEquals("This names map does not contain dbObject \"_Q(TARGET)\"",
                assertThrows(IllegalArgumentException.class, () -> m.afterCommit(new DbSpace().addTable(TARGET, F.createDbTable(name("_Q"), false)))).getMessage());
        // a name is freed before it is taken again
        assertEquals("[rename table _S -> _S_OO, rename table _S_NO -> _S, rename column _T._C -> _C_OO, "
                        + "rename column _T._C_NO -> _C, rename index _T._I -> _I_OO, rename index _T._I_NO -> _I, rename index _T._K_NO -> _K]",
                converter.convertToMigrationModel(space).getResult().getCommit().getRenameOperations().toString());
    }
}
