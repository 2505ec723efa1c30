/*
 * Static checks shared by merging-condition implementations: object placement, column definitions,
 * index shape and primary-key correspondence. Each check takes source and target merge pairs and
 * reads the source side through onSource and the target side through onTarget.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers.merging;

import com._1c.dmf.common.StreamUtils;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergePair;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergingMap;
import com._1c.dmf.internal.migrationbuilder.dbspace.TableMergePair;
import com._1c.dmf.sql.operators.ColumnDefinition;

import java.util.Objects;
import java.util.stream.Collectors;

public final class MergingConditionUtils {
    private MergingConditionUtils() {
    }

    /**
     * Temporary objects never merge. Each side must exist only in its own position, so objects
     * already present on both sides are excluded.
     */
    public static boolean checkProjections(MergePair<? extends IDbObject<?>> mergePair) {
        return // check source
                !mergePair.getFromSource().isTemporary()
                        && mergePair.getFromSource().presentOnlyInSource() &&
                        // check target
                        !mergePair.getFromTarget().isTemporary()
                        && mergePair.getFromTarget().presentOnlyInTarget();
    }

    /**
     * Return True if the source and target columns are identical, except the default value<br/>
     * If the target has no default value, the source default value is ignored.
     */
    public static boolean columnCanBeMerged(MergePair<IDbColumn> columnMergePair) {
        IDbColumnProjection source = columnMergePair.getFromSource().onSource();
        IDbColumnProjection target = columnMergePair.getFromTarget().onTarget();
        ColumnDefinition sourceDef = source.getColumnDefinition();
        ColumnDefinition targetDef = target.getColumnDefinition();
        // Example: a source column with a default and a target without one can still merge. If the
        // target has a default, the source must carry an equal one.
        if (!targetDef.hasDefault())
            sourceDef = sourceDef.withoutDefault();

        // Computed and non-computed columns never merge, even when their definitions are equal.
        return checkProjections(columnMergePair) &&
                source.isComputed() == target.isComputed() &&
                Objects.equals(sourceDef, targetDef);
    }

    public static boolean indexCanRename(MergePair<IDbIndex> indexMergePair, MergingMap<IDbColumn, MergePair<IDbColumn>> columnsMergingMap) {
        IDbIndexProjection source = indexMergePair.getFromSource().onSource();
        IDbIndexProjection target = indexMergePair.getFromTarget().onTarget();

        // The index columns must map onto each other through the column merge map. This uses
        // areCollectionsMerged, unlike the any-order check applied to table columns and indexes.
        return checkProjections(indexMergePair) &&
                source.isUnique() == target.isUnique() &&
                target.isClustered() == source.isClustered() &&
                columnsMergingMap.areCollectionsMerged(source.getColumns(), target.getColumns());
    }

    public static boolean primaryKeyCanBeMerged(TableMergePair tableMergePair) {
        // Primary-key columns of each side are paired by position. Each pair needs both elements
        // non-null and the target column to be the merge partner of the source column, so key
        // columns must correspond in the same order.
        return StreamUtils.zip(tableMergePair.getFromSource().getColumns().stream()
                .filter(column -> column.onSource().getColumnDefinition().isPrimaryKey())
                .collect(Collectors.toList()),
                tableMergePair.getFromTarget().getColumns().stream()
                        .filter(column -> column.onTarget().getColumnDefinition().isPrimaryKey())
                        .collect(Collectors.toList()))
                .allMatch(pair -> pair.getFirst() != null && pair.getSecond() != null &&
                        Objects.equals(tableMergePair.getColumnsMergingMap().mergedWith(pair.getFirst()), pair.getSecond()));
    }
}
