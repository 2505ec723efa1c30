/*
 * Builds evaluation contexts for two targets: SQL, producing SqlExpression and SelectTableSource,
 * and in-memory functions over IRow. The constructor computes the shared state once: the target's
 * compatibility mode, a ref code map merged from source and target, and class-keyed maps for the
 * four injected evaluator sets. Each create call then joins this shared state with the caller's
 * source holder in a new EvaluationContext. Contexts made by one factory therefore share the same
 * immutable lookups.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl;

import com._1c.dmf.common.evaluation.IEvaluator;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolder;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.inject.Inject;

/**
 * Implementation of evaluation context factory.
 */
public class EvaluationContextFactory implements IEvaluationContextFactory {
	
	/**
	 * Creates new evaluation context factory.
	 * 
	 * @param changesModel changes model
	 * @param sqlBooleanExpressionEvaluators SQL boolean expression evaluators
	 * @param sqlExpressionEvaluators SQL expression evaluators
	 * @param functionBooleanExpressionEvaluators function boolean expression evaluators
	 * @param functionExpressionEvaluators function expression evaluators
	 * @param dataTypeMapper data type mapper
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Inject
	public EvaluationContextFactory(ChangesModel changesModel,
			Set<IBooleanExpressionEvaluator<?, SqlExpression, 
					IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>> sqlBooleanExpressionEvaluators,
			Set<IExpressionEvaluator<?, SqlExpression, 
					IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>> sqlExpressionEvaluators,
			Set<IBooleanExpressionEvaluator<?, Predicate<IRow>, 
					IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>> functionBooleanExpressionEvaluators,
			Set<IExpressionEvaluator<?, Function<IRow, Object>, 
					IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>> functionExpressionEvaluators,
			IDataTypeMapper dataTypeMapper) {
		Preconditions.checkNotNull(changesModel, "changesModel must not be null");
		Preconditions.checkNotNull(sqlBooleanExpressionEvaluators, "sqlBooleanExpressionEvaluators must not be null");
		Preconditions.checkNotNull(sqlExpressionEvaluators, "sqlExpressionEvaluators must not be null");
		Preconditions.checkNotNull(functionBooleanExpressionEvaluators, 
				"functionBooleanExpressionEvaluators must not be null");
		Preconditions.checkNotNull(functionExpressionEvaluators, "functionExpressionEvaluators must not be null");
		Preconditions.checkNotNull(dataTypeMapper, "dataTypeMapper must not be null");
		// Compatibility mode is taken from the target model only.
		compatibilityMode = changesModel.getTarget().getCompatibilityMode();
		refCodeMap = buildRefCodeMap(changesModel);
		// The raw cast lets the generic index result be assigned to each field's evaluator map
		// type.
		this.sqlBooleanExpressionEvaluators = (ImmutableMap)createEvaluatorMap(sqlBooleanExpressionEvaluators);
		this.sqlExpressionEvaluators = (ImmutableMap)createEvaluatorMap(sqlExpressionEvaluators);
		this.functionBooleanExpressionEvaluators = (ImmutableMap)createEvaluatorMap(functionBooleanExpressionEvaluators);
		this.functionExpressionEvaluators = (ImmutableMap)createEvaluatorMap(functionExpressionEvaluators);
		this.dataTypeMapper = dataTypeMapper;
	}
	
	private static <T extends IEvaluator<?>> ImmutableMap<Class<?>, T> 
	createEvaluatorMap(Iterable<T> evaluators) {
		// uniqueIndex throws IllegalArgumentException if two evaluators in one set report the same
		// evaluableType, so each expression class gets at most one evaluator per set. These keys
		// are what EvaluationContext looks up by exact class.
		return Maps.uniqueIndex(evaluators, evaluator -> evaluator.evaluableType());
	}
	
	private ImmutableMap<String, Integer> buildRefCodeMap(ChangesModel model) {
		// entriesDiffering covers only keys present in both maps with different values; keys
		// present on just one side pass. Example: source {A=1}, target {A=1, B=2} passes, while
		// target {A=3} fails with "model has different ref codes".
		Preconditions.checkArgument(Maps.difference(model.getSource().getRefCodeMap(), 
				model.getTarget().getRefCodeMap()).entriesDiffering().isEmpty(),
				"model has different ref codes");
		ImmutableMap.Builder<String, Integer> builder = ImmutableMap.builder();
		// Source entries go in first, and only target-only keys are added after them. This keeps
		// any key from being put twice, which ImmutableMap.Builder.build rejects. The example
		// above gives {A=1, B=2}.
		builder.putAll(model.getSource().getRefCodeMap());
		model.getTarget().getRefCodeMap().keySet().stream()
			.filter(refTable -> !model.getSource().getRefCodeMap().containsKey(refTable))
			.forEach(refTable -> builder.put(refTable, model.getTarget().getRefCode(refTable)));
		return builder.build();
	}

	@Override
	public IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> 
	createSqlContext(ISourceHolder<SqlExpression, SelectTableSource> sourceHolder) {
		// The SQL context gets the SQL evaluator maps together with the shared mode, ref codes and
		// mapper.
		Preconditions.checkNotNull(sourceHolder, "sourceHolder must not be null");
		return new EvaluationContext<>(sourceHolder, compatibilityMode, refCodeMap, sqlBooleanExpressionEvaluators, 
				sqlExpressionEvaluators, dataTypeMapper);
	}

	@Override
	public IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> 
	createFunctionContext(ISourceHolder<Function<IRow, Object>, Function<IRow, IRowSet>> sourceHolder) {
		// The function context pairs the same shared state with the function evaluator maps.
		Preconditions.checkNotNull(sourceHolder, "sourceHolder must not be null");
		return new EvaluationContext<>(sourceHolder, compatibilityMode, refCodeMap, functionBooleanExpressionEvaluators, 
				functionExpressionEvaluators, dataTypeMapper);
	}
	

	private final ImmutableMap<Class<?>, IBooleanExpressionEvaluator<?, SqlExpression, 
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>> sqlBooleanExpressionEvaluators;
	private final ImmutableMap<Class<?>, IExpressionEvaluator<?, SqlExpression, 
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>> sqlExpressionEvaluators;
	private final ImmutableMap<Class<?>, IBooleanExpressionEvaluator<?, Predicate<IRow>, 
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>> functionBooleanExpressionEvaluators;
	private final ImmutableMap<Class<?>, IExpressionEvaluator<?, Function<IRow, Object>, 
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>> functionExpressionEvaluators;
	private final IDataTypeMapper dataTypeMapper;
	private final CompatibilityMode compatibilityMode;
	private final ImmutableMap<String, Integer> refCodeMap;
}
