/*
 * Wraps a main function source holder so that correlated sub sources can be added to it. Most
 * calls go straight to the main holder. createSubSource builds a nested holder for the given row
 * source and evaluates the sub-source expressions in its context. It registers the nested Source
 * under a fresh random UUID. The nested holder reaches outer rows only through
 * ExternalFunctionAdapter, which swaps each outer function for a reader of an external column and
 * records the real function. At row time the returned function reads the sub-source column,
 * passing those recorded functions applied to the current outer row as parameters.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.SubSourcesUtils;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.Source;
import com._1c.dmf.source.Sources;
import com._1c.dmf.source.columns.Columns;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Adapter which allow adding sub sources to functional source holder
 *
 */
public class FunctionSubSourceAdapter implements IFunctionSourceHolder {

	private final ISourceHolderFactory sourceHolderFactory;
	private final IEvaluationContextFactory evaluationContextFactory;
	private final IChangesModelMapping changesModelMapping;
	private final IDataTypeMapper dataTypeMapper;
	private final IFunctionSourceHolder mainSourceHolder;
	private final Map<UUID, ImmutableMap<UUID, Function<IRow, Object>>> subSourceParameters = Maps.newHashMap();
	/**
	 * Sub-source id to nested Source; filled by createSubSource and handed to the combined source
	 * built in createSource.
	 */
	private final Map<UUID, Source> subSources = Maps.newHashMap();

	/**
	 * Constructor. Arguments are the same as for adapted object
	 * 
	 * @param sourceHolderFactory
	 * @param evaluationContextFactory
	 * @param changesModelMapping
	 * @param dataTypeMapper
	 * @param mainSourceHolder
	 */
	public FunctionSubSourceAdapter(ISourceHolderFactory sourceHolderFactory,
			IEvaluationContextFactory evaluationContextFactory, IChangesModelMapping changesModelMapping,
			IDataTypeMapper dataTypeMapper, IFunctionSourceHolder mainSourceHolder) {
		super();
		Preconditions.checkNotNull(sourceHolderFactory, "sourceHolderFactory must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(evaluationContextFactory, "evaluationContextFactory must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(changesModelMapping, "changesModelMapping must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(dataTypeMapper, "dataTypeMapper must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(mainSourceHolder, "mainSourceHolder must not be null"); //$NON-NLS-1$
		this.sourceHolderFactory = sourceHolderFactory;
		this.evaluationContextFactory = evaluationContextFactory;
		this.changesModelMapping = changesModelMapping;
		this.dataTypeMapper = dataTypeMapper;
		this.mainSourceHolder = mainSourceHolder;
	}

	@Override
	public Source createSource() {
		Source mainSource = mainSourceHolder.createSource();
		// With no registered sub source the main source is returned unchanged, so an adapter that
		// was never asked for a sub source behaves exactly like the main holder.
		if (subSources.isEmpty()) {
			return mainSource;
		}
		return Sources.sourceWithSubSources(mainSource, subSources);
	}

	@Override
	public boolean isOwnerOf(RowSource rowSource) {
		return mainSourceHolder.isOwnerOf(rowSource);
	}

	@Override
	public <T extends DataTypeColumnInfo> Function<IRow, Object> createFromRow(RowSource rowSource, T info) {
		return mainSourceHolder.createFromRow(rowSource, info);
	}

	@Override
	public SubSourceResult<Function<IRow, Object>, Function<IRow, IRowSet>> createSubSource(RowSource rowSource,
			Map<String, Expression> expressions) {
		Preconditions.checkNotNull(rowSource, "rowSource must not be null"); //$NON-NLS-1$
		Preconditions.checkNotNull(expressions, "expressions must not be null"); //$NON-NLS-1$
		// A new random id per call keeps every sub source separate, even when the same rowSource
		// is requested twice.
		final UUID subSourceId = UUID.randomUUID();
		// Bound to this adapter, so outer references made by the sub query go through this
		// adapter's delegating methods and are recorded as parameters.
		ExternalFunctionAdapter externalSourceHolder = new ExternalFunctionAdapter(this);
		IFunctionSourceHolder subSourceHolder = sourceHolderFactory.createFunctionSourceHolder(rowSource,
				changesModelMapping, externalSourceHolder);
		// Evaluation must come before reading the parameter map, because each outer column the
		// expressions touch adds an entry to the external adapter while they are evaluated.
		Table<String, DataTypeColumnKind, Function<IRow, Object>> funcExpressions = SubSourcesUtils
				.evaluateSubSourceExpressions(expressions,
						() -> evaluationContextFactory.createFunctionContext(subSourceHolder), dataTypeMapper);
		Source subSource = subSourceHolder.createSource();
		// Taken after both evaluation and createSource of the nested holder, so every outer
		// function requested by either step is included; this immutable copy is what the row
		// function captures, and later wraps are not seen by it.
		ImmutableMap<UUID, Function<IRow, Object>> parameters = externalSourceHolder.getFromExternalMap();
		subSources.put(subSourceId, subSource);
		subSourceParameters.put(subSourceId, externalSourceHolder.getFromExternalMap());

		// For each outer row the function builds the parameter map id -> value by applying each
		// recorded outer function to that row, then reads the sub-source column keyed by
		// subSourceId with those values; the intersection cast makes the lambda serializable.
		return SubSourceResult.subSourceResult(
				Functions.castResult((Function<IRow, Object> & Serializable) row -> row.getObject(Columns.subSource(subSourceId,
						Maps.transformValues(parameters, parameter -> parameter.apply(row))))),
				funcExpressions);
	}

	@Override
	public List<SeparatorColumnInfo> getSeparatorList() {
		return mainSourceHolder.getSeparatorList();
	}

	@Override
	public Function<IRow, Object> getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
		return mainSourceHolder.getSourceSeparator(columnKind, separatorId);
	}

	/**
	 * Adapter to main source holder, which wraps any function from it in our own
	 * map
	 */
	private class ExternalFunctionAdapter implements IFunctionSourceHolder {

		private final IFunctionSourceHolder externalSourceHolder;
		/**
		 * Each outer function handed to the nested holder, stored under the random id its
		 * placeholder column reads.
		 */
		private final Map<UUID, Function<IRow, Object>> fromExternalMap = Maps.newHashMap();

		ExternalFunctionAdapter(IFunctionSourceHolder externalSourceHolder) {
			super();
			this.externalSourceHolder = externalSourceHolder;
		}

		public ImmutableMap<UUID, Function<IRow, Object>> getFromExternalMap() {
			return ImmutableMap.copyOf(fromExternalMap);
		}

		@Override
		public Source createSource() {
			// This adapter only lends outer columns to the nested holder and has no rows of its
			// own to produce.
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isOwnerOf(RowSource rowSource) {
			// Ownership is decided by the outer holder, so the nested context routes a row source
			// here only when the outer side owns it.
			return externalSourceHolder.isOwnerOf(rowSource);
		}

		@Override
		public <T extends DataTypeColumnInfo> Function<IRow, Object> createFromRow(RowSource rowSource, T info) {
			return wrapFunction(externalSourceHolder.createFromRow(rowSource, info));
		}

		@Override
		public SubSourceResult<Function<IRow, Object>, Function<IRow, IRowSet>> createSubSource(RowSource rowSource,
				Map<String, Expression> expressions) {
			// Sub sources cannot be nested again through this adapter.
			throw new UnsupportedOperationException();
		}

		@Override
		public List<SeparatorColumnInfo> getSeparatorList() {
			return externalSourceHolder.getSeparatorList();
		}

		@Override
		public Function<IRow, Object> getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
			return wrapFunction(externalSourceHolder.getSourceSeparator(columnKind, separatorId));
		}

		/**
		 * Example: the sub query refers to outer column X; createFromRow yields f, which is stored
		 * under id u, and the nested holder receives row -> row.getObject(Columns.external(u)); at
		 * run time the outer function built in createSubSource passes u -> f(outerRow) as a
		 * parameter, so that column holds X's value.
		 */
		private Function<IRow, Object> wrapFunction(Function<IRow, Object> function) {
			final UUID id = UUID.randomUUID();
			fromExternalMap.put(id, function);
			return (Function<IRow, Object> & Serializable) row -> row.getObject(Columns.external(id));
		}
	}
}
