/*
 * Collects table merges and passes them to the database space in one merge call. A candidate is a
 * target-only table filled by exactly one transfer. That transfer must be unfiltered, have an SQL
 * row source, and give every column an SQL expression. The transfer's leftmost table, reached only
 * through LEFT joins, must be a source-only table with the same name. For each candidate the
 * column merge map is built first, because the index merge map depends on it. Pairs that fail
 * canTablesBeMerged are dropped, and the pluggable conditions object makes the final selection in
 * prepareMergingMap.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers.merging;

import com._1c.dmf.internal.migrationbuilder.IDbSpaceOptimizer;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergePair;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergingMap;
import com._1c.dmf.internal.migrationbuilder.dbspace.TableMergePair;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbColumnExpression;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.JoinedTable;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Merges a target table with the source table <u>of the same name</u>, if the target is filled by a single transfer from that table
 */
public class MergeOptimizer implements IDbSpaceOptimizer {
    /**
     * Supplies every column, index and table decision and the final map selection, so the same
     * search can apply different merge policies.
     */
    private final IMergingConditions mergingConditions;

    public MergeOptimizer(IMergingConditions mergingConditions) {
        this.mergingConditions = mergingConditions;
    }

    @Override
    public void optimize(IDbSpace dbSpace) {
        dbSpace.merge(calculateMergingMap(dbSpace));
    }

    private MergingMap<IDbTable, TableMergePair> calculateMergingMap(IDbSpace dbSpace) {
        // Target tables that exist on both sides are never candidates. Tables with no usable row
        // source drop out as empty Optionals.
        return mergingConditions.prepareMergingMap(dbSpace.getTables().stream()
                .filter(IDbObject::presentOnlyInTarget)
                .map(targetTable -> findRowSourceToMerge(targetTable, dbSpace.getTransfers(targetTable))
                                .map(rs -> createTableMergePair(rs.dbTransfer, rs.rowSource)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(mergingConditions::canTablesBeMerged), dbSpace);
    }

    /**
     * The column map is computed first and passed into the index search, because index
     * compatibility is judged through column pairs.
     */
    private TableMergePair createTableMergePair(IDbTransfer dbTransfer, DbTableReference dbTableSource) {

        MergingMap<IDbColumn, MergePair<IDbColumn>> columnMergingMap = columnsCanBeMerged(dbTableSource, dbTransfer);
        return new TableMergePair(dbTableSource.getDbTable(), columnMergingMap,
                indexesCanBeMerge(dbTableSource.getDbTable(), dbTransfer.getTargetTable(), columnMergingMap),
                dbTableSource, dbTransfer);
    }

    private Optional<RowSourceToMerge> findRowSourceToMerge(IDbTable dbTable, Collection<IDbTransfer> transfers) {
        // Zero transfers or more than one transfer means the table is assembled from several
        // places, so it is not merged.
        if (transfers.size() == 1) {
            IDbTransfer dbTransfer = Iterables.getOnlyElement(transfers);
            // A filtered transfer, or one with any column lacking an SQL expression, is rejected
            // before the join tree is inspected.
            if (!dbTransfer.isFiltered() && dbTransfer.hasSqlRowSource()
                    && dbTransfer.getColumns().stream().allMatch(dbTransfer::hasSqlExpression))
                return findRowSourceInTableSource(dbTransfer.getSqlRowSource())
                        .filter(tr -> tr.getDbTable().presentOnlyInSource())
                        .filter(tr -> dbTable.onTarget().getName().equals(tr.getDbTable().onSource().getName()))
                        .map(tr -> new RowSourceToMerge(tr, dbTransfer));
        }
        return Optional.empty();
    }

    /**
     * Follows only the left side of LEFT joins. Example: (T LEFT JOIN U) LEFT JOIN V yields T,
     * while any inner join or other source kind on that path yields empty.
     */
    private Optional<DbTableReference> findRowSourceInTableSource(TableSource tableSource) {
        if (tableSource instanceof DbTableReference) {
            return Optional.of((DbTableReference) tableSource);
        } else if (tableSource instanceof JoinedTable &&
                ((JoinedTable) tableSource).getJoinType().equals(JoinedTable.JoinType.LEFT)) {
            return findRowSourceInTableSource(((JoinedTable) tableSource).getLeftSource());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Only columns present in the target are considered. Target columns are taken in their table
     * order, and the set ensures that a source column already taken by an earlier target column is
     * not paired again.
     */
    private MergingMap<IDbColumn, MergePair<IDbColumn>> columnsCanBeMerged(DbTableReference rowSource, IDbTransfer dbTransfer) {
        Set<IDbColumn> mergedSourceColumns = new HashSet<>();
        return dbTransfer.getTargetTable().getColumns().stream()
                .filter(IDbObject::presentInTarget)
                // find a source column for each target column
                .map(column -> column.onTarget().isComputed() ? // computed columns are matched against any compatible source column
                        findComputedColumnToMerge(rowSource, column) :
                        findColumnToMergeInExpression(rowSource, dbTransfer, column))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(pair -> mergedSourceColumns.add(pair.getFromSource())) // a source column merges with one target column
                .collect(MergingMap.toMergingMap());
    }

    /**
     * For each target index, any one source index that passes the conditions is chosen. Target
     * indexes without a match are simply absent from the map. Nothing here stops one source index
     * from pairing with several target indexes.
     */
    private MergingMap<IDbIndex, MergePair<IDbIndex>> indexesCanBeMerge(IDbTable sourceTable, IDbTable targetTable,
                                                                        MergingMap<IDbColumn, MergePair<IDbColumn>> columnsMergingMap) {
        return targetTable.getIndexes().stream()
                .map(targetIndex -> sourceTable.getIndexes().stream()
                        .map(sourceIndex -> new MergePair<>(sourceIndex, targetIndex))
                        .filter(indexMergePair -> mergingConditions.canIndexesBeMerged(indexMergePair, columnsMergingMap))
                        .findAny())
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(MergingMap.toMergingMap());
    }

    /**
     * The expression is ignored here; the first compatible source column the stream finds is
     * taken.
     */
    private Optional<MergePair<IDbColumn>> findComputedColumnToMerge(DbTableReference rowSource, IDbColumn column) {
        return rowSource.getDbTable().getColumns().stream()
                .map(sc -> new MergePair<>(sc, column))
                // filter using mergingConditions
                .filter(mergingConditions::isCompatibleColumns)
                .findAny();
    }

    private Optional<MergePair<IDbColumn>> findColumnToMergeInExpression(DbTableReference rowSource,
                                                                          IDbTransfer dbTransfer, IDbColumn column) {
        if (dbTransfer.hasSqlExpression(column)) {
            SqlExpression expression = dbTransfer.getColumnExpression(column);
            // The expression must be exactly a column read through the row-source reference
            // itself. A column from another joined source, or a derived expression, gives no pair.
            if (expression instanceof DbColumnExpression &&
                    ((DbColumnExpression) expression).getTableReference().equals(rowSource)) {
                MergePair<IDbColumn> mergePair = new MergePair<>(((DbColumnExpression) expression).getDbColumn(), column);
                // filter using mergingConditions
                if (mergingConditions.isCompatibleColumns(mergePair))
                    return Optional.of(mergePair);
            }
        }
        return Optional.empty();
    }

    /**
     * Carries the matched row-source reference together with its transfer out of the Optional
     * chain in calculateMergingMap.
     */
    private static class RowSourceToMerge {
        private final DbTableReference rowSource;
        private final IDbTransfer dbTransfer;

        private RowSourceToMerge(DbTableReference rowSource, IDbTransfer dbTransfer) {
            this.rowSource = rowSource;
            this.dbTransfer = dbTransfer;
        }
    }
}
