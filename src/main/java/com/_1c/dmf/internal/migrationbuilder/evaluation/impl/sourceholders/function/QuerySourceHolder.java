/*
 * Turns a query row source into a function source. The constructor builds a holder for the query's
 * FROM part and evaluates the WHERE condition and each output column in that holder's context.
 * Each evaluated function gets a generated column name. createSource filters the inner source by
 * the condition and projects it onto those named columns; createFromRow and getSourceSeparator
 * return functions that read a projected column by its generated name. The inner holder's
 * separator columns are projected too, so they stay readable above the query. Queries with GROUP
 * BY or an external holder are refused.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.ColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.rowsources.QueryRowSource;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.Source;
import com._1c.dmf.source.Sources;
import com._1c.dmf.source.columns.Columns;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Source holder for query row source
 *
 */
public class QuerySourceHolder implements IFunctionSourceHolder {

	/**
	 * Generated names are this prefix plus one counter shared by data and separator columns, so
	 * every projected name is distinct.
	 */
	private static final String COLUMN_PREFIX = "__col"; //$NON-NLS-1$

	private final QueryRowSource rowSource;
	private final IFunctionSourceHolder sourceHolder;
	@Nullable
	private final Predicate<IRow> filter;
	/**
	 * Generated name to function over the inner row; the builder's insertion order is the
	 * projection's column order.
	 */
	private final ImmutableMap<String, Function<IRow, Object>> columns;
	/**
	 * Table maps query column name and data type column kind to holder column name
	 */
	private final ImmutableTable<String, DataTypeColumnKind, String> columnsMap;
	/**
	 * Table maps separator id and data type column kind to holder column name
	 */
	private final ImmutableTable<UUID, DataTypeColumnKind, String> separatorsMap;

	/**
	 * Constructor
	 * 
	 * @param queryRowSource
	 * @param sourceHolderFactory
	 * @param dataTypeMapper
	 * @param contextFactory
	 * @param mapping
	 * @param externalSourceHolder
	 *            must be null
	 */
	public QuerySourceHolder(QueryRowSource queryRowSource, ISourceHolderFactory sourceHolderFactory,
			IDataTypeMapper dataTypeMapper, IEvaluationContextFactory contextFactory, IChangesModelMapping mapping,
			@Nullable IFunctionSourceHolder externalSourceHolder) {
		Preconditions.checkNotNull(queryRowSource, "queryRowSource must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(sourceHolderFactory, "sourceHolderFactory must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(dataTypeMapper, "dataTypeMapper must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(contextFactory, "contextFactory must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(mapping, "mapping must not be null"); //$NON-NLS-1$
		// A query cannot serve as a correlated sub source, so any external holder is refused
		// before anything is built.
		if (externalSourceHolder != null) {
			throw new UnsupportedEvaluableException(IMessagesList.Messages.unsupported_function_sub_sources(),
					queryRowSource);
		}
		rowSource = queryRowSource;
		Query query = queryRowSource.getQuery();
		if (!query.getGroupBy().isEmpty()) {
			throw new UnsupportedEvaluableException(IMessagesList.Messages.unsupported_grouping(), queryRowSource);
		}
		// externalSourceHolder is always null at this point, so the FROM holder is built without
		// outer columns.
		sourceHolder = sourceHolderFactory.createFunctionSourceHolder(query.getFrom(), mapping, externalSourceHolder);
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context = contextFactory
				.createFunctionContext(sourceHolder);
		// With no WHERE the filter stays null and createSource skips filtering.
		filter = query.getWhere() != null ? context.evaluate(query.getWhere()) : null;
		ImmutableMap.Builder<String, Function<IRow, Object>> columnsBuilder = ImmutableMap.builder();
		ImmutableTable.Builder<String, DataTypeColumnKind, String> columnsMapBuilder = ImmutableTable.builder();
		int columnNumber = 0;
		// One query column may map to several data type column kinds, each projected separately;
		// for example, if column "A" maps to two kinds, it gives __col0 and __col1, columnsMap
		// holds (A, k1) -> __col0 and (A, k2) -> __col1, and the next column starts at __col2.
		for (Query.QueryColumn col : query.getColumns()) {
			// Two query columns with the same name and kind would give duplicate cells, and
			// ImmutableTable's build then throws IllegalArgumentException.
			for (DataTypeColumnKind ck : dataTypeMapper.getTypesMapping(col.getExpression().getTypes())) {
				String columnName = COLUMN_PREFIX + columnNumber;
				columnsBuilder.put(columnName, context.evaluate(ck, col.getExpression()));
				columnNumber++;
				columnsMapBuilder.put(col.getName(), ck, columnName);
			}
		}
		columnsMap = columnsMapBuilder.build();
		ImmutableTable.Builder<UUID, DataTypeColumnKind, String> separatorsMapBuilder = ImmutableTable.builder();
		// Separators continue the same counter after the data columns; with two data columns and
		// one separator the separator is projected as __col2.
		for (SeparatorColumnInfo sci : sourceHolder.getSeparatorList()) {
			String columnName = COLUMN_PREFIX + columnNumber;
			columnsBuilder.put(columnName,
					sourceHolder.getSourceSeparator(sci.getDataTypeColumnKind(), sci.getSeparatorId()));
			columnNumber++;
			separatorsMapBuilder.put(sci.getSeparatorId(), sci.getDataTypeColumnKind(), columnName);
		}
		separatorsMap = separatorsMapBuilder.build();
		// Built last because separator columns are added to the same builder after columnsMap is
		// finished.
		columns = columnsBuilder.build();
	}

	@Override
	public Source createSource() {
		// Filtering happens before projection, so the condition runs against the inner rows rather
		// than the generated columns.
		Source source = sourceHolder.createSource();
		if (filter != null) {
			source = Sources.filteredSource(source, filter);
		}
		return Sources.projectionSource(source, columns);
	}

	@Override
	public <T extends DataTypeColumnInfo> Function<IRow, Object> createFromRow(RowSource rowSource, T info) {

		Preconditions.checkNotNull(info, "info must not be null"); //$NON-NLS-1$
		// Only ColumnInfo is accepted, and the lookup key is its column name plus column kind in
		// columnsMap.
		Preconditions.checkArgument(info instanceof ColumnInfo, "info must be instance of ColumnInfo"); //$NON-NLS-1$
		ColumnInfo columnInfo = (ColumnInfo) info;
		Preconditions.checkArgument(
				columnsMap.contains(columnInfo.getColumnName(), columnInfo.getDataTypeColumnKind()),
				"This source holder does not contain column \"%s\" with column kind %s", //$NON-NLS-1$
				columnInfo.getColumnName(), columnInfo.getDataTypeColumnKind());

		String columnName = columnsMap.get(columnInfo.getColumnName(), columnInfo.getDataTypeColumnKind());
		return columnFunction(columnName);
	}

	@Override
	public SubSourceResult<Function<IRow, Object>, Function<IRow, IRowSet>> createSubSource(RowSource rowSource,
			Map<String, Expression> expressions) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isOwnerOf(RowSource rowSource) {
		// Ownership is by identity: an equal but distinct QueryRowSource instance is not owned by
		// this holder.
		return this.rowSource == rowSource;
	}

	@Override
	public List<SeparatorColumnInfo> getSeparatorList() {
		return sourceHolder.getSeparatorList();
	}

	@Override
	public Function<IRow, Object> getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
		// Only separators projected by the constructor can be read; any other id and kind pair
		// fails the argument check.
		Preconditions.checkNotNull(columnKind, "columnKind must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(separatorId, "separatorId must not be null"); //$NON-NLS-1$
		Preconditions.checkArgument(separatorsMap.contains(separatorId, columnKind),
				"Source holder for query %s has not column with kind %s for separator %s", //$NON-NLS-1$
				this, columnKind, separatorId);

		String columnName = separatorsMap.get(separatorId, columnKind);
		return columnFunction(columnName);

	}

	private Function<IRow, Object> columnFunction(String columnName) {
		// Reads the projected row by generated name; the intersection cast keeps the function
		// serializable.
		return (Function<IRow, Object> & Serializable) row -> row.getObject(Columns.column(columnName));
	}
}
