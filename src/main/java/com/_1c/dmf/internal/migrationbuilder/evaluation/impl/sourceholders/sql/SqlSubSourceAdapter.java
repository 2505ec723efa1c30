/*
 * Decorates a SQL source holder so it can build sub-sources and passes every other call through
 * unchanged. For a sub-source row source it asks the factory for a holder whose external source is
 * the decorated holder. It evaluates the given named expressions in a SQL context over that new
 * holder. It returns the new holder's table source together with the evaluated expressions. Only
 * sub-sources whose table source is a SelectTableSource are accepted; any other kind raises
 * UnsupportedEvaluableException.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.SubSourcesUtils;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Adapter for sub-sources support
 */
public class SqlSubSourceAdapter implements ISqlSourceHolder {

	private final ISourceHolderFactory sourceHolderFactory;
	private final IEvaluationContextFactory evaluationContextFactory;
	private final IChangesModelMapping changesModelMapping;
	private final IDataTypeMapper dataTypeMapper;
	/**
	 * Decorated holder; every method except createSubSource delegates straight to it.
	 */
	private final ISqlSourceHolder sourceHolder;

	/**
	 * Constructor
	 *
	 * @param sourceHolder {@link ISqlSourceHolder} for which sub-sources will be created
	 * @param sourceHolderFactory {@link ISourceHolderFactory}
	 * @param evaluationContextFactory {@link IEvaluationContextFactory}
	 * @param changesModelMapping {@link IChangesModelMapping}
	 * @param dataTypeMapper {@link IDataTypeMapper}
	 */
	public SqlSubSourceAdapter(ISqlSourceHolder sourceHolder, ISourceHolderFactory sourceHolderFactory,
			IEvaluationContextFactory evaluationContextFactory, IChangesModelMapping changesModelMapping,
			IDataTypeMapper dataTypeMapper) {
		checkNotNull(sourceHolder, "sourceHolder must not be null"); //$NON-NLS-1$
		checkNotNull(sourceHolderFactory, "sourceHolderFactory must not be null"); //$NON-NLS-1$
		checkNotNull(evaluationContextFactory, "evaluationContextFactory must not be null"); //$NON-NLS-1$
		checkNotNull(changesModelMapping, "changesModelMapping must not be null"); //$NON-NLS-1$
		checkNotNull(dataTypeMapper, "dataTypeMapper must not be null"); //$NON-NLS-1$
		this.sourceHolder = sourceHolder;
		this.sourceHolderFactory = sourceHolderFactory;
		this.evaluationContextFactory = evaluationContextFactory;
		this.changesModelMapping = changesModelMapping;
		this.dataTypeMapper = dataTypeMapper;
	}

	@Override
	public TableSource createTableSource() {
		return sourceHolder.createTableSource();
	}

	@Override
	public boolean isOwnerOf(RowSource rowSource) {
		return sourceHolder.isOwnerOf(rowSource);
	}

	@Override
	public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource rowSource,
			T info) {
		return sourceHolder.createFromRow(rowSource, info);
	}

	@Override
	public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(RowSource rowSource,
			Map<String, Expression> expressions) {
		/* the adapted holder serves as the external source of the sub-source */
		ISqlSourceHolder subSourceHolder = sourceHolderFactory.createSqlSourceHolder(rowSource, changesModelMapping,
				sourceHolder);
		// The result is keyed by expression name and data type column kind. The supplier gives a
		// context over the sub-source holder, so outer row references go through its external
		// link.
		Table<String, DataTypeColumnKind, SqlExpression> sqlExpressions = SubSourcesUtils
				.evaluateSubSourceExpressions(expressions, () -> evaluationContextFactory
						.createSqlContext(subSourceHolder), dataTypeMapper);
		TableSource tableSource = subSourceHolder.createTableSource();
		// The result type carries a SelectTableSource, so only that table source kind can be
		// returned.
		if (tableSource instanceof SelectTableSource) {
			return SubSourceResult.subSourceResult((SelectTableSource) tableSource, sqlExpressions);
		}
		// Any other table source kind is reported against the row source as unsupported.
		throw new UnsupportedEvaluableException(IMessagesList.Messages.unsupported_table_source(tableSource), rowSource);
	}

	@Override
	public List<SeparatorColumnInfo> getSeparatorList() {
		return sourceHolder.getSeparatorList();
	}

	@Override
	public SqlExpression getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
		return sourceHolder.getSourceSeparator(columnKind, separatorId);
	}
}
