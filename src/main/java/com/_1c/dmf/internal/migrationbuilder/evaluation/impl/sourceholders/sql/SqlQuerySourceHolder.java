/*
 * Turns a model query row source into a SQL sub-select whose output columns are numbered __col0,
 * __col1 and so on. All work happens in the constructor. It builds a holder for the query's FROM
 * source, wrapping it when an outer holder is given so expressions can reach outer rows. It then
 * evaluates WHERE, GROUP BY, HAVING and the columns, and appends separator columns. Separators
 * also listed by the outer holder are not emitted as columns: they add equality terms to WHERE and
 * resolve to the outer expression. Afterwards the holder only hands out the prebuilt select and
 * column references into it.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.ColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.rowsources.QueryRowSource;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.ColumnAssignment;
import com._1c.dmf.sql.operators.SelectTableSource;
import com._1c.dmf.sql.operators.SqlOperators;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Implementation of {@link ISqlSourceHolder} for {@link QueryRowSource} with {@link Query.QueryColumn}.
 */
public class SqlQuerySourceHolder implements ISqlSourceHolder {

	/**
	 * Prefix for generated output column names; one counter numbers query columns first, then
	 * separator columns.
	 */
	private static final String SQL_QUERY_SOURCE_COLUMN_PREFIX = "__col"; //$NON-NLS-1$
	private QueryRowSource rowSource;
	/**
	 * Query column name and data type column kind to generated output column; one model column can
	 * span several kinds and so several SQL columns.
	 */
	private ImmutableTable<String, DataTypeColumnKind, SqlIdentifier> columnsMap;
	/**
	 * Built once in the constructor; createTableSource returns this same instance and column
	 * references point into it.
	 */
	private SelectTableSource tableSource;
	private ImmutableList<SeparatorColumnInfo> separatorList;
	/**
	 * [separator id, data type column kind] - [SQL expression]
	 */
	private ImmutableTable<UUID, DataTypeColumnKind, SqlExpression> externalSeparatorsMap;
	/**
	 * [separator id, data type column kind] - [SQL column identifier]
	 */
	private ImmutableTable<UUID, DataTypeColumnKind, SqlIdentifier> separatorsMap;

	/**
	 * Constructor
	 *
	 * @param queryRowsource {@link QueryRowSource}
	 * @param externalSourceHolder {@link ISqlSourceHolder} to get sources in the subquery from. May be null
	 * @param sourceHolderFactory {@link ISourceHolderFactory}
	 * @param contextFactory {@link IEvaluationContextFactory}
	 * @param dataTypeMapper {@link IDataTypeMapper}
	 * @param changesModelMapping {@link IChangesModelMapping}
	 */
	public SqlQuerySourceHolder(
			QueryRowSource queryRowsource,
			@Nullable ISqlSourceHolder externalSourceHolder,
			ISourceHolderFactory sourceHolderFactory,
			IEvaluationContextFactory contextFactory,
			IDataTypeMapper dataTypeMapper,
			IChangesModelMapping changesModelMapping) {

		checkNotNull(queryRowsource, "queryRowsource must not be null"); //$NON-NLS-1$
		checkNotNull(sourceHolderFactory, "sourceHolderFactory must not be null"); //$NON-NLS-1$
		checkNotNull(contextFactory, "contextFactory must not be null"); //$NON-NLS-1$
		checkNotNull(dataTypeMapper, "dataTypeMapper must not be null"); //$NON-NLS-1$
		checkNotNull(changesModelMapping, "changesModelMapping must not be null"); //$NON-NLS-1$

		final Query query = queryRowsource.getQuery();
		// The factory receives the outer holder too, so the FROM source can be built with access
		// to it.
		ISqlSourceHolder sourceHolder = sourceHolderFactory.createSqlSourceHolder(
				query.getFrom(), changesModelMapping, externalSourceHolder);
		// Wrapping lets WHERE, GROUP BY, HAVING and column expressions resolve outer row sources,
		// while the table source and separators still come from the FROM holder.
		if (externalSourceHolder != null) {
			sourceHolder = new ExternalSqlAdapter(externalSourceHolder, sourceHolder);
		}
		IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context = contextFactory.createSqlContext(sourceHolder);
		List<ColumnAssignment> sqlColumns = Lists.newArrayList();
		SqlExpression sqlWhere = null;
		// WHERE is optional; it stays null unless separator terms are added below.
		if (query.getWhere() != null) {
			sqlWhere = context.evaluate(query.getWhere());
		}

		/* Add external separators join condition */
		ImmutableTable.Builder<UUID, DataTypeColumnKind, SqlExpression> externalSeparatorsMapBuilder = ImmutableTable.builder();
		if (externalSourceHolder != null) {
			// For each FROM separator the outer holder also lists, the sub-select is correlated by
			// ANDing outer = inner onto WHERE. The outer expression is recorded so
			// getSourceSeparator returns it instead of a column.
			for (SeparatorColumnInfo sci : sourceHolder.getSeparatorList()) {
				if (externalSourceHolder.getSeparatorList().contains(sci)) {
					SqlExpression externalSeparator = externalSourceHolder.getSourceSeparator(
							sci.getDataTypeColumnKind(), sci.getSeparatorId());
					SqlExpression separatorCondition = SqlExpressions.eq(externalSeparator,
							sourceHolder.getSourceSeparator(sci.getDataTypeColumnKind(), sci.getSeparatorId()));
					// The first term starts WHERE when there was none; for example, no WHERE and
					// two shared separators give eq1 AND eq2.
					sqlWhere = sqlWhere != null
							? SqlExpressions.and(sqlWhere, separatorCondition)
							: separatorCondition;
					externalSeparatorsMapBuilder.put(sci.getSeparatorId(), sci.getDataTypeColumnKind(), externalSeparator);
				}
			}
		}
		externalSeparatorsMap = externalSeparatorsMapBuilder.build();

		// Each GROUP BY expression expands to one SQL expression per data type column kind the
		// mapper gives for its types.
		List<SqlExpression> sqlGroupBy = Lists.newArrayList(query.getGroupBy().stream()
				.flatMap(e ->
						dataTypeMapper.getTypesMapping(e.getTypes()).stream()
								.map(kind -> context.evaluate(kind, e)))
				.iterator());
		SqlExpression sqlHaving = query.getHaving() != null ? context.evaluate(query.getHaving()) : null;

		ImmutableTable.Builder<String, DataTypeColumnKind, SqlIdentifier> columnsMapBuilder = ImmutableTable.builder();
		// The count runs across all columns. For example, a column mapped to two kinds followed by
		// a one-kind column gives __col0, __col1 and __col2.
		int columnNumber = 0;
		for (Query.QueryColumn col : query.getColumns()) {
			for (DataTypeColumnKind ck : dataTypeMapper.getTypesMapping(col.getExpression().getTypes())) {
				SqlIdentifier sqlColumnName = SqlIdentifier.name(SQL_QUERY_SOURCE_COLUMN_PREFIX + columnNumber);
				sqlColumns.add(SqlOperators.assign(sqlColumnName, context.evaluate(ck, col.getExpression())));
				columnNumber++;
				// Two query columns with the same name and kind make build() throw, since
				// ImmutableTable rejects duplicate cells.
				columnsMapBuilder.put(col.getName(), ck, sqlColumnName);
			}
		}
		columnsMap = columnsMapBuilder.build();

		// All FROM separators are reported, including those answered by the outer holder.
		separatorList = ImmutableList.copyOf(sourceHolder.getSeparatorList());
		ImmutableTable.Builder<UUID, DataTypeColumnKind, SqlIdentifier> separatorsMapBuilder = ImmutableTable.builder();
		for (SeparatorColumnInfo sci : separatorList) {
			// Only separators not tied to the outer holder become output columns, numbered after
			// the query columns.
			if (!externalSeparatorsMap.contains(sci.getSeparatorId(), sci.getDataTypeColumnKind())) {
				SqlIdentifier sqlColumnName = SqlIdentifier.name(SQL_QUERY_SOURCE_COLUMN_PREFIX + columnNumber);
				SqlExpression separatorExpression = sourceHolder.getSourceSeparator(sci.getDataTypeColumnKind(), sci.getSeparatorId());
				sqlColumns.add(SqlOperators.assign(sqlColumnName, separatorExpression));
				columnNumber++;
				separatorsMapBuilder.put(sci.getSeparatorId(), sci.getDataTypeColumnKind(), sqlColumnName);
				// In a grouped query each emitted separator is also grouped so it can be selected;
				// an ungrouped query keeps GROUP BY empty.
				if (!sqlGroupBy.isEmpty()) {
					sqlGroupBy.add(separatorExpression);
				}
			}
		}
		separatorsMap = separatorsMapBuilder.build();

		TableSource sqlTableSource = sourceHolder.createTableSource();
		this.rowSource = queryRowsource;
		this.tableSource = SqlOperators.from(SqlOperators.select(
				sqlColumns,
				sqlTableSource,
				sqlWhere,
				SqlOperators.groupBy(sqlGroupBy),
				sqlHaving));
	}

	@Override
	public TableSource createTableSource() {
		return tableSource;
	}

	@Override
	public boolean isOwnerOf(RowSource rowSource) {
		// Ownership is by identity with the query row source, not by equality.
		return this.rowSource == rowSource;
	}

	@Override
	public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource rowSource, T info) {
		checkNotNull(rowSource, "rowSource must not be null");  //$NON-NLS-1$
		checkNotNull(info, "info must not be null"); //$NON-NLS-1$
		checkArgument(this.rowSource == rowSource, "This source holder is not owner of rowSource %s", rowSource); //$NON-NLS-1$
		// Only ColumnInfo carries a column name, so other DataTypeColumnInfo kinds are rejected
		// with IllegalArgumentException.
		checkArgument(info instanceof ColumnInfo, "info must be instance of ColumnInfo"); //$NON-NLS-1$
		ColumnInfo columnInfo = (ColumnInfo) info;
		// The name and kind pair must have been produced in the constructor; a kind the mapper did
		// not give for that column fails here.
		checkArgument(columnsMap.contains(columnInfo.getColumnName(), info.getDataTypeColumnKind()),
				"Source holder for sql query %s has not column \"%s\" with column kind %s", //$NON-NLS-1$
				this.rowSource.getQuery(), columnInfo.getColumnName(), columnInfo.getDataTypeColumnKind());
		// References the generated output column of the prebuilt select, for example __col2.
		return SqlExpressions.column(tableSource, columnsMap.get(columnInfo.getColumnName(),
				info.getDataTypeColumnKind()));
	}

	@Override
	public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(RowSource rowSource,
			Map<String, Expression> expressions) {
		// Query holders do not build sub-sources; this always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SeparatorColumnInfo> getSeparatorList() {
		return separatorList;
	}

	@Override
	public SqlExpression getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
		// Correlated separators resolve to the outer expression; the rest resolve to a column of
		// this select.
		if (externalSeparatorsMap.contains(separatorId, columnKind)) {
			return externalSeparatorsMap.get(separatorId, columnKind);
		} else if (separatorsMap.contains(separatorId, columnKind)) {
			return SqlExpressions.column(tableSource, separatorsMap.get(separatorId, columnKind));
		}
		throw new NoSuchElementException(IMessagesList.Messages.source_holder_does_not_contain_source_separator(separatorId, columnKind));
	}

	/**
	 * Adapter for cases when the query uses external sources.
	 */
	private class ExternalSqlAdapter implements ISqlSourceHolder {

		/**
		 * Outer holder whose row sources the query's expressions may reference.
		 */
		private final ISqlSourceHolder externalSourceHolder;
		/**
		 * Holder for the query's FROM source; it supplies the table source and separators.
		 */
		private final ISqlSourceHolder subquerySourceHolder;

		ExternalSqlAdapter(ISqlSourceHolder externalSourceHolder, ISqlSourceHolder subquerySourceHolder) {
			checkNotNull(externalSourceHolder, "externalSourceHolder must not be null"); //$NON-NLS-1$
			checkNotNull(subquerySourceHolder, "subquerySourceHolder must not be null"); //$NON-NLS-1$
			this.externalSourceHolder = externalSourceHolder;
			this.subquerySourceHolder = subquerySourceHolder;
		}

		@Override
		public TableSource createTableSource() {
			return subquerySourceHolder.createTableSource();
		}

		@Override
		public boolean isOwnerOf(RowSource rowSource) {
			// Either holder may own a row source, so outer references count as owned during
			// evaluation.
			return subquerySourceHolder.isOwnerOf(rowSource) || externalSourceHolder.isOwnerOf(rowSource);
		}

		@Override
		public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource rowSource, T info) {
			// The outer holder is checked first, so a row source both claim resolves to the outer
			// query.
			if (externalSourceHolder.isOwnerOf(rowSource)) {
				return externalSourceHolder.createFromRow(rowSource, info);
			}
			return subquerySourceHolder.createFromRow(rowSource, info);
		}

		@Override
		public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(RowSource rowSource,
				Map<String, Expression> expressions) {
			return subquerySourceHolder.createSubSource(rowSource, expressions);
		}

		@Override
		public List<SeparatorColumnInfo> getSeparatorList() {
			// Separators come only from the FROM holder; the constructor compares them against the
			// outer holder's list itself.
			return subquerySourceHolder.getSeparatorList();
		}

		@Override
		public SqlExpression getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
			return subquerySourceHolder.getSourceSeparator(columnKind, separatorId);
		}

	}
}
