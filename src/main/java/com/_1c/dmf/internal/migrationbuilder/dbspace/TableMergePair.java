/*
 * Extends a merged table pair with what the merge produced for that table: the column and index
 * merging maps, a table reference and the transfer into the target. The target table is not passed
 * in. It is read from the transfer's target table at construction, so the pair and the transfer
 * agree when the object is built. Every field is final. Equality and hashing cover the base pair
 * plus each field.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com.google.common.base.Preconditions;

/**
 * Результат слияния таблицы - {@link MergingMap} колонок, {@link MergingMap} индексов, {@link DbTableReference}
 * и перенос в целевую таблицу.
 */
public class TableMergePair extends MergePair<IDbTable> {

    private final MergingMap<IDbColumn, MergePair<IDbColumn>> columnsMergingMap;

    private final MergingMap<IDbIndex, MergePair<IDbIndex>> indexesMergingMap;

    private final DbTableReference tableReference;

    private final IDbTransfer dbTransfer;

    public TableMergePair(
            IDbTable fromSource,
            MergingMap<IDbColumn, MergePair<IDbColumn>> columnsMergingMap,
            MergingMap<IDbIndex, MergePair<IDbIndex>> indexesMergingMap,
            DbTableReference tableReference,
            IDbTransfer dbTransfer) {
        // The transfer is dereferenced here, before any precondition runs. A null transfer
        // therefore fails with a plain NullPointerException from this call, not with a checked
        // message.
        super(fromSource, dbTransfer.getTargetTable());
        Preconditions.checkNotNull(columnsMergingMap, "columnsMergingMap must not be null");
        Preconditions.checkNotNull(indexesMergingMap, "indexesMergingMap must not be null");
        Preconditions.checkNotNull(tableReference, "tableReference must not be null");
        this.columnsMergingMap = columnsMergingMap;
        this.indexesMergingMap = indexesMergingMap;
        this.tableReference = tableReference;
        this.dbTransfer = dbTransfer;
    }

    public MergingMap<IDbColumn, MergePair<IDbColumn>> getColumnsMergingMap() {
        return columnsMergingMap;
    }

    public MergingMap<IDbIndex, MergePair<IDbIndex>> getIndexesMergingMap() {
        return indexesMergingMap;
    }

    public DbTableReference getTableReference() {
        return tableReference;
    }

    public IDbTransfer getDbTransfer() {
        return dbTransfer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TableMergePair)) {
            return false;
        }
        // Reuses MergePair's comparison of the source and target tables before comparing the merge
        // details.
        if (!super.equals(o)) {
            return false;
        }
        TableMergePair that = (TableMergePair) o;
        if (!columnsMergingMap.equals(that.columnsMergingMap)) {
            return false;
        }
        if (!indexesMergingMap.equals(that.indexesMergingMap)) {
            return false;
        }
        if (!tableReference.equals(that.tableReference)) {
            return false;
        }
        return dbTransfer.equals(that.dbTransfer);
    }

    @Override
    public int hashCode() {
        // Continues the base hash with the same 31-multiplier chain, one step per field, in the
        // order equals compares them.
        int result = super.hashCode();
        result = 31 * result + columnsMergingMap.hashCode();
        result = 31 * result + indexesMergingMap.hashCode();
        result = 31 * result + tableReference.hashCode();
        result = 31 * result + dbTransfer.hashCode();
        return result;
    }

}
