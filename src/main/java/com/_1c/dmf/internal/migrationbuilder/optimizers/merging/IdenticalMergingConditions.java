/*
 * Merge rules that demand exact sameness between the source and target sides. Columns need equal
 * projections, and indexes and tables need equal names. A table pair also needs every column and
 * every index to be paired off. prepareMergingMap then keeps a table pair only when the whole
 * table groups on both sides are merged with each other.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers.merging;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTableProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergePair;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergingMap;
import com._1c.dmf.internal.migrationbuilder.dbspace.TableMergePair;
import com._1c.dmf.internal.migrationbuilder.optimizers.UsedTablesCollector;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class IdenticalMergingConditions implements IMergingConditions {
    @Override
    public boolean isCompatibleColumns(MergePair<IDbColumn> columnMergePair) {
        // The full column projections are compared, not just their names or definitions.
        IDbColumnProjection source = columnMergePair.getFromSource().onSource();
        IDbColumnProjection target = columnMergePair.getFromTarget().onTarget();

        // checkProjections also requires both columns to be non-temporary and each to exist only
        // on its own side.
        return MergingConditionUtils.checkProjections(columnMergePair) &&
                Objects.equals(source, target);
    }

    @Override
    public boolean canIndexesBeMerged(MergePair<IDbIndex> indexMergePair,
                                      MergingMap<IDbColumn, MergePair<IDbColumn>> columnsMergingMap) {
        IDbIndexProjection source = indexMergePair.getFromSource().onSource();
        IDbIndexProjection target = indexMergePair.getFromTarget().onTarget();

        // Equal names alone are not enough: indexCanRename also needs matching uniqueness and
        // clustering, and index columns that map onto each other through the column merge map.
        return Objects.equals(source.getName(), target.getName()) &&
                MergingConditionUtils.indexCanRename(indexMergePair, columnsMergingMap);
    }

    @Override
    public boolean canTablesBeMerged(TableMergePair tableMergePair) {
        IDbTableProjection source = tableMergePair.getFromSource().onSource();
        IDbTableProjection target = tableMergePair.getFromTarget().onTarget();

        // The source columns must pair off with the kept target columns in any order. Target
        // columns that are temporary and get their transfer expression only from the source table
        // are not counted, and this includes expressions that reference no table at all. All
        // indexes on both sides must pair off as well.
        return MergingConditionUtils.checkProjections(tableMergePair) &&
                Objects.equals(source.getName(), target.getName()) &&
                tableMergePair.getColumnsMergingMap().areCollectionsMergedInAnyOrder(tableMergePair.getFromSource().getColumns(),
                        tableMergePair.getFromTarget().getColumns().stream()
                                // temporary target columns computed only from the source table are left out
                                .filter(dbColumn -> !dbColumn.isTemporary() || !tableMergePair.getDbTransfer().hasSqlExpression(dbColumn) ||
                                !UsedTablesCollector.checkUsedTables(tableMergePair.getDbTransfer().getColumnExpression(dbColumn),
                                        tableMergePair.getFromSource()))
                                .collect(Collectors.toList())) &&
                tableMergePair.getIndexesMergingMap().areCollectionsMergedInAnyOrder(tableMergePair.getFromSource().getIndexes(),
                        tableMergePair.getFromTarget().getIndexes());
    }

    @Override
    public MergingMap<IDbTable, TableMergePair> prepareMergingMap(Stream<TableMergePair> tableMergePairStream, IDbSpace dbSpace) {
        // The first map holds every candidate pair and serves as the reference for the group
        // check.
        MergingMap<IDbTable, TableMergePair> mergingMap = tableMergePairStream.collect(MergingMap.toMergingMap());
        // Each pair is checked against the full first map, not against the filtered result. So a
        // pair is kept only if every table in its source group is merged with the tables of its
        // target group in that map.
        return mergingMap.getMergingPairs().stream()
                .filter(tp -> mergingMap.areCollectionsMergedInAnyOrder(dbSpace.getTableGroup(DbPosition.SOURCE, tp.getFromSource()),
                        dbSpace.getTableGroup(DbPosition.TARGET, tp.getFromTarget())))
                .collect(MergingMap.toMergingMap());
    }
}
