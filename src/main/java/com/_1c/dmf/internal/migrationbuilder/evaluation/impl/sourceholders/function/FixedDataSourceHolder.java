/*
 * Turns a fixed data row source, a table of constant expressions, into a source of evaluated
 * values. createSource splits each model column into one physical column per data type column kind
 * given by the type mapper, and evaluates every constant once for every kind. Each physical column
 * is named by the model column name followed by the kind. createFromRow builds a reader that picks
 * the same combined name out of a row, so both methods must keep one naming rule. The holder owns
 * only the fixed data it was built with, and it has no separators or sub-sources.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.ColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.expressions.ConstExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.ExtendToTypesExpression;
import com._1c.dmf.model.rowsources.FixedData;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.Source;
import com._1c.dmf.source.Sources;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Реализация {@link IFunctionSourceHolder} для {@link FixedData}.
 * 
 */
public class FixedDataSourceHolder implements IFunctionSourceHolder {

    /**
     * Creates the evaluation context that turns the constant expressions into functions in
     * createSource.
     */
    private final IEvaluationContextFactory contextFactory;
    /**
     * Maps the type set of a column to the list of column kinds it is split into; an empty list
     * leaves that column with no physical columns and no values.
     */
    private final IDataTypeMapper dataTypeMapper;

    /**
     * The only row source this holder owns, compared with equals in isOwnerOf and createFromRow.
     */
    private final FixedData fixedData;

    /**
     * @param contextFactory фабрика для создания контекстов для вычисления выражений
     * @param dataTypeMapper отображение типов конфигурации
     * @param fixedData фиксированный источник данных
     */
    public FixedDataSourceHolder(IEvaluationContextFactory contextFactory, IDataTypeMapper dataTypeMapper,
            FixedData fixedData) {
        Preconditions.checkNotNull(contextFactory, "contextFactory must not be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(dataTypeMapper, "dataTypeMapper must not be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(fixedData, "fixedData must not be null"); //$NON-NLS-1$

        this.contextFactory = contextFactory;
        this.dataTypeMapper = dataTypeMapper;
        this.fixedData = fixedData;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Source createSource() {
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context =
                this.contextFactory.createFunctionContext(this);

        // Виды колонок для каждого столбца
        List<List<DataTypeColumnKind>> columnKinds =
                this.fixedData.getColumns().stream()
                        .map(col -> this.dataTypeMapper.getTypesMapping(this.fixedData.getColumnTypes(col)))
                        .collect(Collectors.toList());

        // The header list is built in the same nested order, column then kind, as the values of
        // each row below, so the value at a position belongs to the header at that position. For
        // example, a column Qty mapped to two kinds whose string forms are A and B yields the
        // headers QtyA and QtyB, in that order.
        List<String> columns = Lists.<String>newArrayList();

        for (int i = 0; i < columnKinds.size(); i++) {
            for (DataTypeColumnKind kind : columnKinds.get(i)) {
                columns.add(this.getColumnName(kind, this.fixedData.getColumns().get(i)));
            }
        }

        // Данные
        List<Object[]> data = Lists.<Object[]> newArrayListWithCapacity(this.fixedData.getData().size());

        // Each row is an array indexed by column position, so it must hold at least as many
        // constants as there are columns.
        for (ConstExpression[] row : this.fixedData.getData()) {
            List<Object> dataRow = Lists.<Object> newArrayList();

            for (int i = 0; i < columnKinds.size(); i++) {
                for (DataTypeColumnKind kind : columnKinds.get(i)) {
                    // When a column maps to more than one kind, the constant is wrapped in
                    // ExtendToTypesExpression with the column's full type set before it is
                    // evaluated for each kind; with a single kind the raw constant is evaluated
                    // directly.
                    Expression value = columnKinds.get(i).size() > 1 ? new ExtendToTypesExpression(row[i],
                            this.fixedData.getColumnTypes(this.fixedData.getColumns().get(i))) : row[i];
                    Function<IRow, Object> func = context.evaluate(kind, value);

                    // The value is a constant expression, so the function is applied with a null
                    // row instead of a real one, and the result is stored once per kind.
                    dataRow.add(func.apply(null));
                }
            }

            // One Object array per input row, as wide as the header list.
            data.add(dataRow.toArray());
        }

        // Header and data lists are passed together, and their widths match because both were
        // built by the same loops.
        return Sources.fixedDataSource(columns, data);
    }

    @Override
    public boolean isOwnerOf(RowSource rowSource) {
        // Ownership is equality with the held fixed data, not identity.
        return this.fixedData.equals(rowSource);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T extends DataTypeColumnInfo> Function<IRow, Object> createFromRow(RowSource rowSource, T info) {
        // The info must be a ColumnInfo for this fixed data that names an existing column, and its
        // kind must be among the kinds the mapper gives for that column's types. This means only
        // columns that createSource actually produces can be requested. Any other case fails with
        // IllegalArgumentException, and null arguments fail with NullPointerException.
        Preconditions.checkNotNull(rowSource, "rowSource must not be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(info, "info must not be null"); //$NON-NLS-1$
        Preconditions.checkArgument(
                this.fixedData.equals(rowSource),
                "This source holder is not owner of rowSource %s", //$NON-NLS-1$
                rowSource);
        Preconditions.checkArgument(
                info instanceof ColumnInfo,
                "info must be instance of ColumnInfo"); //$NON-NLS-1$

        ColumnInfo columnInfo = (ColumnInfo) info;

        Preconditions.checkArgument(
                this.fixedData.getColumns().contains(columnInfo.getColumnName()),
                "Source holder for fixed data has not column with name \"%s\"", //$NON-NLS-1$
                columnInfo.getColumnName());
        Preconditions.checkArgument(
                this.dataTypeMapper.getTypesMapping(this.fixedData.getColumnTypes(columnInfo.getColumnName()))
                        .contains(columnInfo.getDataTypeColumnKind()),
                "Source holder for fixed data has not column \"%s\" with column kind %s", //$NON-NLS-1$
                columnInfo.getColumnName(), columnInfo.getDataTypeColumnKind());

        // Uses the same combined name as createSource, so the reader finds the matching header.
        String columnName = this.getColumnName(columnInfo.getDataTypeColumnKind(), columnInfo.getColumnName());

        // The intersection cast makes the lambda serializable; it captures only the name string.
        return (Function<IRow, Object> & Serializable) row -> row.getObject(columnName);
    }

    @Override
    public SubSourceResult<Function<IRow, Object>, Function<IRow, IRowSet>> createSubSource(RowSource rowSource,
            Map<String, Expression> expressions) {
        // Sub-sources over fixed data are not supported, and this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SeparatorColumnInfo> getSeparatorList() {
        // Fixed data has no separator columns, so the list is empty.
        return ImmutableList.of();
    }

    @Override
    public Function<IRow, Object> getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
        // Always throws, in line with the empty separator list.
        throw new UnsupportedOperationException();
    }

    private String getColumnName(DataTypeColumnKind columnKind, String columnName) {
        // Appends the kind's string form directly to the column name, with nothing between them.
        return columnName + columnKind;
    }
}
