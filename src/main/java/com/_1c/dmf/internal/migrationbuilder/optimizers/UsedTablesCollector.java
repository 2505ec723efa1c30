/*
 * Walks an SQL expression and gathers every IDbTable it references into a set by hooking
 * visitDbTableReference. The aggregated value itself is always null and unused. A new collector is
 * created for each call.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialSqlAggregator;
import com._1c.dmf.sql.SqlExpression;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

public class UsedTablesCollector extends SpecialSqlAggregator<Void> {
    private final Set<IDbTable> usedTables = Sets.newHashSet();

    public static Set<IDbTable> collectUsedTables(SqlExpression expression) {
        UsedTablesCollector collector = new UsedTablesCollector();
        collector.visit(expression);
        return collector.usedTables;
    }

    /**
     * An expression that references no tables passes, because an empty set is contained in any set
     * of allowed tables.
     */
    public static boolean checkUsedTables(SqlExpression expression, IDbTable... allowedTables) {
        return ImmutableSet.copyOf(allowedTables).containsAll(collectUsedTables(expression));
    }

    private UsedTablesCollector() {
        super(null, (a, b) -> null);
    }

    @Override
    protected Void visitDbTableReference(IDbTable table) {
        usedTables.add(table);
        return super.visitDbTableReference(table);
    }
}
