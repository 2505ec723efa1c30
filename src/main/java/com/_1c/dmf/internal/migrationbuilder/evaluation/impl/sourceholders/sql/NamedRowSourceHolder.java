/*
 * Serves a named row source from the database table that the mapping assigns to its name. The
 * table is resolved once, and every column expression is bound to that single table reference. A
 * column is not found by a direct mapping call. Instead the table's columns are scanned and each
 * one's source column name and column kind are matched against the requested ColumnInfo. Separator
 * lookups go to the mapping, and sub sources are not supported.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.evaluation.ColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbColumnExpression;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.NamedRowSource;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NamedRowSourceHolder implements ISqlSourceHolder {

    private final NamedRowSource namedRowSource;
    private final IChangesModelMapping mapping;
    private final DbTableReference tableReference;

    public NamedRowSourceHolder(IChangesModelMapping mapping, NamedRowSource namedRowSource) {
        Preconditions.checkNotNull(mapping, "mapping must not be null");
        Preconditions.checkNotNull(namedRowSource, "namedRowSource must not be null");

        this.namedRowSource = namedRowSource;
        this.mapping = mapping;
        // Resolved only here; every later call reuses this reference.
        this.tableReference = new DbTableReference(mapping.getTableForNamedSource(namedRowSource.getName()));
    }

    @Override
    public boolean isOwnerOf(RowSource rowSource) {
        return rowSource.equals(namedRowSource);
    }

    @Override
    public TableSource createTableSource() {
        return tableReference;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource rowSource, T info) {
        Preconditions.checkNotNull(rowSource, "rowSource must not be null");
        Preconditions.checkNotNull(info, "info must not be null");
        Preconditions.checkArgument(namedRowSource.equals(rowSource), "This source holder is not owner of rowSource %s",
            rowSource);
        // The lookup below needs the column name from ColumnInfo, so other DataTypeColumnInfo
        // subtypes are rejected with IllegalArgumentException.
        Preconditions.checkArgument(info instanceof ColumnInfo, "info must be instance of ColumnInfo");

        ColumnInfo columnInfo = (ColumnInfo) info;
        // A column matches only when both its source column name and its column kind equal the
        // request; for a name held by two columns of different kinds, the kind picks one. With no
        // match, get() throws NoSuchElementException; with several matches, findAny may return any
        // of them.
        return create(tableReference.getDbTable().getColumns().stream()
                .filter(column -> columnInfo.getColumnName()
                        .equals(mapping.getSourceColumnName(column)))
                .filter(column -> columnInfo.getDataTypeColumnKind()
                        .equals(mapping.getDataTypeColumnKind(column)))
                .findAny().get());
    }

    @Override
    public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(
        RowSource rowSource, Map<String, Expression> expressions)
    {
        // A named row source gives no SQL sub source.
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

    private SqlExpression create(IDbColumn column) {
        return new DbColumnExpression(tableReference, column);
    }

}
