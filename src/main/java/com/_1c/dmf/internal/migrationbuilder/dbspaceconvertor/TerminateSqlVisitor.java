/*
 * Rewrites special SQL into plain SQL by replacing database-space table and column references with
 * their before-commit names from a NamesMap and cloning everything else. Each table it replaces is
 * recorded, so after a visit getUsedDbTables lists the tables the produced SQL refers to.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialCloneSqlVisitor;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sql.operators.TableReference;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

public class TerminateSqlVisitor extends SpecialCloneSqlVisitor {

    private final NamesMap namesMap;
    /**
     * Mutable and kept for the visitor's lifetime, so reusing one instance accumulates tables from
     * every expression it has visited.
     */
    private final Set<IDbTable> usedTables = Sets.newHashSet();

    public TerminateSqlVisitor(NamesMap namesMap) {
        Preconditions.checkNotNull(namesMap, "namesMap must not be null");
        this.namesMap = namesMap;
    }

    public Set<IDbTable> getUsedDbTables() {
        return usedTables;
    }

    @Override
    protected SqlExpression visitDbColumnExpression(TableSource visitedTableReference, IDbColumn dbColumn) {
        Preconditions.checkNotNull(visitedTableReference, "visitedTableReference must not be null");
        // The enclosing table source must be a TableReference; any other TableSource makes the
        // cast throw ClassCastException.
        return SqlExpressions.column((TableReference) visitedTableReference, namesMap.beforeCommit(dbColumn));
    }

    @Override
    protected TableReference visitDbTableReference(IDbTable dbTable) {
        Preconditions.checkNotNull(dbTable, "dbTable must not be null");
        usedTables.add(dbTable);
        return SqlOperators.table(namesMap.beforeCommit(dbTable));
    }

}
