/*
 * Works out over special SQL whether every referenced table and column is present in the source,
 * seeding the aggregator with true and folding partial results with logical AND.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialSqlAggregator;

public class OnlySourceDetector extends SpecialSqlAggregator<Boolean> {

    protected OnlySourceDetector() {
        super(true, (a, b) -> a && b);
    }

    @Override
    protected Boolean visitDbColumnExpression(Boolean eachTableOnSource, IDbColumn dbColumn) {
        // A single column missing from the source turns the accumulated flag false.
        return eachTableOnSource && dbColumn.presentInSource();
    }

    @Override
    protected Boolean visitDbTableReference(IDbTable dbTable) {
        return dbTable.presentInSource();
    }

}
