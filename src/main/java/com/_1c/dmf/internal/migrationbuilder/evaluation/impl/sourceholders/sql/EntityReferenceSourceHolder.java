/*
 * Turns references to a model entity into SQL over the database table that the mapping assigns to
 * that entity. The table is resolved once in the constructor and wrapped in one DbTableReference.
 * Every column expression this holder returns is bound to that same reference, so all of them
 * point at the table given out by createTableSource. Column lookups go to the
 * IChangesModelMapping: by attribute and column kind, by the table's internal key or parent
 * reference, or by separator id and kind. Sub sources are not supported.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.evaluation.AttributeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.InternalKeyColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.ParentRefColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbColumnExpression;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.EntityReference;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EntityReferenceSourceHolder implements ISqlSourceHolder {

    private final IChangesModelMapping mapping;
    private final EntityReference entityReference;
    private final DbTableReference tableReference;

    public EntityReferenceSourceHolder(IChangesModelMapping mapping, EntityReference entityReference) {
        Preconditions.checkNotNull(mapping, "mapping must not be null");
        Preconditions.checkNotNull(entityReference, "entityReference must not be null");
        this.mapping = mapping;
        this.entityReference = entityReference;
        // The mapping is asked for the table only here; the table source, separator lookups and
        // column lookups all reuse this reference.
        tableReference = new DbTableReference(mapping.getTableByEntity(entityReference.getEntity()));
    }

    @Override
    public boolean isOwnerOf(RowSource rowSource) {
        // Ownership is plain equality with the wrapped reference, so only an EntityReference equal
        // to it is served; a null rowSource throws NullPointerException.
        return rowSource.equals(entityReference);
    }

    @Override
    public TableSource createTableSource() {
        return tableReference;
    }

    @Override
    public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource rowSource, T info) {
        Preconditions.checkNotNull(info, "info must not be null");
        // Asking about any other row source fails with IllegalArgumentException instead of
        // returning a column of this table.
        Preconditions.checkArgument(rowSource.equals(entityReference), "This source holder is not owner of rowSource %s",
                rowSource);

        // The info subtypes are tested in this order and the first match wins; each branch asks
        // the mapping for one column and binds it to the shared table reference.
        if (info instanceof AttributeColumnInfo) {
            return create(mapping.getColumnByAttributes(((AttributeColumnInfo) info).getAttribute(),
                    info.getDataTypeColumnKind()));
        } else if (info instanceof InternalKeyColumnInfo) {
            return create(mapping.getInternalKeyColumn(tableReference.getDbTable()));
        } else if (info instanceof ParentRefColumnInfo) {
            return create(mapping.getParentReferenceColumn(tableReference.getDbTable()));
        }

        // Any other DataTypeColumnInfo subtype ends here, with a message naming its class.
        throw new MigrationBuilderException(IMessagesList.Messages.column_info_is_not_supported(info.getClass()));

    }

    @Override
    public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(RowSource rowSource,
            Map<String, Expression> expressions)
    {
         // An entity reference gives no SQL sub source, so callers get
         // UnsupportedOperationException.
         throw new UnsupportedOperationException();
    }

    @Override
    public List<SeparatorColumnInfo> getSeparatorList() {
        return mapping.getSourceSeparationInfo(tableReference.getDbTable());
    }

    @Override
    public SqlExpression getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
        return create(mapping.getSourceSeparatorColumn(tableReference.getDbTable(), columnKind, separatorId));
    }

    /**
     * Binds a mapped column to the shared table reference, so the expression is qualified by this
     * holder's table.
     */
    private SqlExpression create(IDbColumn column) {
        return new DbColumnExpression(tableReference, column);
    }
}
