/*
 * Decides for PostgreSQL whether columns, indexes and tables can be merged during migration
 * building, passing the column and index checks to MergingConditionUtils. A table pair is
 * mergeable only when every non-temporary column of the transfer table can be merged under the
 * pair's column map and its primary key can also be merged. prepareMergingMap gathers the pairs
 * into a MergingMap.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.postgresql;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergePair;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergingMap;
import com._1c.dmf.internal.migrationbuilder.dbspace.TableMergePair;
import com._1c.dmf.internal.migrationbuilder.optimizers.merging.IMergingConditions;
import com._1c.dmf.internal.migrationbuilder.optimizers.merging.MergingConditionUtils;

import java.util.stream.Stream;

public class PostgresqlMergingConditions implements IMergingConditions {

    @Override
    public boolean isCompatibleColumns(MergePair<IDbColumn> columnMergePair) {
        return MergingConditionUtils.columnCanBeMerged(columnMergePair);
    }

    @Override
    public boolean canIndexesBeMerged(MergePair<IDbIndex> indexMergePair,
            MergingMap<IDbColumn, MergePair<IDbColumn>> columnsMergingMap) {
        return MergingConditionUtils.indexCanRename(indexMergePair, columnsMergingMap);
    }

    @Override
    public boolean canTablesBeMerged(TableMergePair tableMergePair) {
        // Temporary columns are skipped; allMatch is true when no columns remain, and && means the
        // primary key check runs only after every column passes.
        return tableMergePair.getDbTransfer().getColumns().stream()
                .filter(c -> !c.isTemporary())
                .allMatch(c -> tableMergePair.getColumnsMergingMap().canBeMerged(c))
                && MergingConditionUtils.primaryKeyCanBeMerged(tableMergePair);
    }

    @Override
    public MergingMap<IDbTable, TableMergePair> prepareMergingMap(Stream<TableMergePair> tableMergePairs,
            IDbSpace dbSpace) {
        // Every pair from the stream is collected as given, with no filtering.
        return tableMergePairs.collect(MergingMap.toMergingMap());
    }
}
