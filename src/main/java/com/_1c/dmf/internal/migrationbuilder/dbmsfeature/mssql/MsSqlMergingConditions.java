/*
 * Decides for MS SQL whether table, column and index pairs may be merged, delegating most checks
 * to MergingConditionUtils. A table pair qualifies only when some target column can be merged and
 * the primary key check passes. An index pair qualifies when its projections check out and both
 * sides are clustered, or when the index can simply be renamed. The merging map is built from all
 * table pairs as they arrive.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql;

import static com._1c.dmf.internal.migrationbuilder.optimizers.merging.MergingConditionUtils.checkProjections;
import static com._1c.dmf.internal.migrationbuilder.optimizers.merging.MergingConditionUtils.columnCanBeMerged;
import static com._1c.dmf.internal.migrationbuilder.optimizers.merging.MergingConditionUtils.indexCanRename;
import static com._1c.dmf.internal.migrationbuilder.optimizers.merging.MergingConditionUtils.primaryKeyCanBeMerged;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergePair;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergingMap;
import com._1c.dmf.internal.migrationbuilder.dbspace.TableMergePair;
import com._1c.dmf.internal.migrationbuilder.optimizers.merging.IMergingConditions;

import java.util.stream.Stream;

public class MsSqlMergingConditions implements IMergingConditions {
    @Override
    public boolean canTablesBeMerged(TableMergePair tableMergePair) {
        // The table pair is rejected up front when no target column is mergeable per the pair's
        // column map, which skips the primary key check.
        if (!tableMergePair.getFromTarget()
                .getColumns()
                .stream()
                .anyMatch(c -> tableMergePair.getColumnsMergingMap().canBeMerged(c))) {
            return false;
        }
        return primaryKeyCanBeMerged(tableMergePair);
    }

    @Override
    public boolean isCompatibleColumns(MergePair<IDbColumn> columnMergePair) {
        return columnCanBeMerged(columnMergePair);
    }

    @Override
    public boolean canIndexesBeMerged(MergePair<IDbIndex> indexMergePair,
            MergingMap<IDbColumn, MergePair<IDbColumn>> columnsMergingMap) {
        IDbIndexProjection source = indexMergePair.getFromSource()
                .onSource();
        IDbIndexProjection target = indexMergePair.getFromTarget()
                .onTarget();
        // Clustered status is compared on the source projection of the source index and the target
        // projection of the target index; renaming is checked against the supplied column map.
        if ((checkProjections(indexMergePair) && source.isClustered() && target.isClustered())
                || indexCanRename(indexMergePair, columnsMergingMap)) {
            return true;
        }
        return false;
    }

    @Override
    public MergingMap<IDbTable, TableMergePair> prepareMergingMap(Stream<TableMergePair> tableMergePairs,
            IDbSpace dbSpace) {
        // Collects every pair into the map without filtering.
        return tableMergePairs.collect(MergingMap.toMergingMap());
    }
}
