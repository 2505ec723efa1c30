package com._1c.dmf.internal.migrationbuilder.optimizers.merging;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergePair;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergingMap;
import com._1c.dmf.internal.migrationbuilder.dbspace.TableMergePair;

import java.util.stream.Stream;

/**
 * Policy used by MergeOptimizer to decide which source/target pairs of columns, indexes and tables
 * may be merged. prepareMergingMap gets the pairs that already passed canTablesBeMerged and can
 * drop more by looking at the whole db space.
 */
public interface IMergingConditions {
    /**
     *
     * @return true if columns can be merged
     */
    boolean isCompatibleColumns(MergePair<IDbColumn> columnMergePair);

    /**
     *
     * @return true if indexes can be merged
     */
    boolean canIndexesBeMerged(MergePair<IDbIndex> indexMergePair,
                               MergingMap<IDbColumn, MergePair<IDbColumn>> columnsMergingMap);

    /**
     *
     * @return true if tables can be merged
     */
    boolean canTablesBeMerged(TableMergePair tableMergePair);

    /**
     *
     * @return any merges that are allowed by conditions that are introduced in the interface implementation
     */
    MergingMap<IDbTable, TableMergePair> prepareMergingMap(Stream<TableMergePair> tableMergePairStream, IDbSpace dbSpace);
}
