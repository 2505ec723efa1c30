/*
 * Turns model expressions into target data of type E (values) or BE (conditions) by handing each
 * expression to an evaluator keyed by the expression's runtime class. It also answers lookups for
 * compatibility mode and reference codes. Evaluators receive this context, so they can call back
 * into it for subexpressions. The one-argument evaluate(Expression) asks the data type mapper for
 * the expression's single column kind and continues with that kind. Building rows and sub-sources
 * is passed to the source holder. All state is set in the constructor, held in final fields and
 * immutable maps.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.rowsources.RowSource;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Implementation of context for expression and boolean expression evaluation.
 * 
 * @param <E> type of expression data (SqlExpression or Function)
 * @param <BE> type of conditional data (SqlExpression or Predicate)
 * @param <SS> type of SubSource (SelectTableSource or Function)
 */
public class EvaluationContext<E, BE, SS> implements IEvaluationContext<E, BE, SS> {
	
	/**
	 * Creates new evaluation context.
	 */
	public EvaluationContext(ISourceHolder<E, SS> sourceHolder,
			CompatibilityMode compatibilityMode,
			ImmutableMap<String, Integer> refCodeMap,
			ImmutableMap<Class<?>, IBooleanExpressionEvaluator<?, BE, IEvaluationContext<E, BE, SS>>> booleanExpressionEvaluators,
			ImmutableMap<Class<?>, IExpressionEvaluator<?, E, IEvaluationContext<E, BE, SS>>> expressionEvaluators,
			IDataTypeMapper dataTypeMapper) {
		Preconditions.checkNotNull(sourceHolder, "sourceHolder must not be null");
		Preconditions.checkNotNull(compatibilityMode, "compatibilityMode must not be null");
		Preconditions.checkNotNull(refCodeMap, "refCodeMap must not be null");
		Preconditions.checkNotNull(booleanExpressionEvaluators, "booleanExpressionEvaluators must not be null");
		Preconditions.checkNotNull(expressionEvaluators, "expressionEvaluators must not be null");
		Preconditions.checkNotNull(dataTypeMapper, "dataTypeMapper must not be null");
		this.sourceHolder = sourceHolder;
		this.compatibilityMode = compatibilityMode;
		this.refCodeMap = refCodeMap;
		this.booleanExpressionEvaluators = booleanExpressionEvaluators;
		this.expressionEvaluators = expressionEvaluators;
		this.dataTypeMapper = dataTypeMapper;
	}

	@Override
	public CompatibilityMode compatibilityMode() {
		return compatibilityMode;
	}

	@Override
	public int getRefCode(String refTableName) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(refTableName),
				"refTableName must not be null or empty");
		// A table name missing from the map yields null, and unboxing that null to int throws
		// NullPointerException.
		return refCodeMap.get(refTableName);
	}

	@Override
	public BE evaluate(BooleanExpression expression) {
		Preconditions.checkNotNull(expression, "expression must not be null");
		// The lookup uses the exact runtime class, so a subclass of a registered expression type
		// finds no evaluator unless it is registered itself.
		return evaluate(booleanExpressionEvaluators.get(expression.getClass()), expression);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private <T extends BooleanExpression> BE evaluate(
			@Nullable IBooleanExpressionEvaluator<T, BE, IEvaluationContext<E, BE, SS>> evaluator
			, BooleanExpression expression) {
		
		if (evaluator == null) {
			throw new UnsupportedEvaluableException(IMessagesList.Messages.evaluator_not_found(expression.getClass()), expression);
		} else {
			// The raw cast joins the wildcard evaluator to the expression's concrete type. The
			// factory keys each evaluator by its own evaluableType, so cast() receives an instance
			// of that type.
			return (BE) ((IBooleanExpressionEvaluator)evaluator).evaluate(evaluator.evaluableType().cast(expression), this);
		}
	}

	@Override
	public E evaluate(Expression expression) {
		Preconditions.checkNotNull(expression, "expression must not be null");
		// getOnlyElement throws NoSuchElementException if the mapping is empty and
		// IllegalArgumentException if it has several kinds, so this overload fits only types that
		// map to exactly one column kind.
		return evaluate(Iterables.getOnlyElement(dataTypeMapper.getTypesMapping(expression.getTypes())), 
				expression);
	}

	@Override
	public E evaluate(DataTypeColumnKind part, Expression expression) {
		Preconditions.checkNotNull(part, "part must not be null");
		Preconditions.checkNotNull(expression, "expression must not be null");
		return evaluate(expressionEvaluators.get(expression.getClass()), part, expression);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private <T extends Expression> E evaluate(
			@Nullable IExpressionEvaluator<T, E, IEvaluationContext<E, BE, SS>> evaluator,
			DataTypeColumnKind part, Expression expression) {
		
		if (evaluator == null) {
			throw new UnsupportedEvaluableException(IMessagesList.Messages.evaluator_not_found(expression.getClass()), expression);
		} else {
			// If the TYPE part is asked for but the mapper reports no type column, the expression
			// is taken to have a single type. Its kind is turned into a value expression, guarded
			// against NULL input, and evaluated again through the one-argument overload.
			if (part.equals(DataTypeColumnKind.TYPE) && !dataTypeMapper.hasTypeColumn(expression.getTypes())) {
				return evaluate(returnNullIfNull(expression, 
						Expressions.dataTypeKindValue(expression.getTypes().getSingleType().getKind())));
			} else if (part.equals(DataTypeColumnKind.REF_TABLE_ID) && !dataTypeMapper.hasRefTypeColumn(expression.getTypes())) {
				// If REF_TABLE_ID is asked for but there is no ref type column, a ref type value
				// is built from the REF type's table name. It is guarded the same way and
				// evaluated for the same part.
				return evaluate(part, 
						returnNullIfNull(expression, 
								Expressions.refTypeValue(expression.getTypes().getType(DataTypeKind.REF).getRefTableName())));
			} else {
				// In every other case the registered evaluator produces the requested part itself.
				return (E) ((IExpressionEvaluator)evaluator).evaluate(part, evaluator.evaluableType().cast(expression), this);
			}
		}
	}
	
	/**
	 * For a nullable x this returns IF isNull(x) THEN null typed like result ELSE result, so NULL
	 * input stays NULL. For a non-nullable x the result is returned unchanged, with no conditional
	 * added.
	 */
	private Expression returnNullIfNull(Expression checkNull, Expression result) {
		return checkNull.isNullable() ? 
				Expressions.if_(Expressions.isNull(checkNull), Expressions.then(Expressions.nullValue(result.getTypes())),
						Expressions.else_(result))
				: result;
	}

	/**
	 * Only the arguments are checked here; the source holder decides how a row value of type E is
	 * built from the column info.
	 */
	@Override
	public <T extends DataTypeColumnInfo> E createFromRow(RowSource rowSource, T info) {
		Preconditions.checkNotNull(rowSource, "rowSource must not be null");
		Preconditions.checkNotNull(info, "info must not be null");
		return sourceHolder.createFromRow(rowSource, info);
	}

	@Override
	public SubSourceResult<E, SS> createRowSource(RowSource rowSource,
			Map<String, Expression> subSourceExpressions) {
		Preconditions.checkNotNull(rowSource, "rowSource must not be null");
		Preconditions.checkNotNull(subSourceExpressions, "subSourceExpressions must not be null");
		return sourceHolder.createSubSource(rowSource, subSourceExpressions);
	}
	
	/**
	 * The evaluator maps are keyed by the expression class that each evaluator accepts; refCodeMap
	 * maps ref table names to their codes.
	 */
	private final ISourceHolder<E, SS> sourceHolder;
	private final CompatibilityMode compatibilityMode;
	private final ImmutableMap<String, Integer> refCodeMap;
	private final ImmutableMap<Class<?>, IBooleanExpressionEvaluator<?, BE, IEvaluationContext<E, BE, SS>>> booleanExpressionEvaluators;
	private final ImmutableMap<Class<?>, IExpressionEvaluator<?, E, IEvaluationContext<E, BE, SS>>> expressionEvaluators;
	private final IDataTypeMapper dataTypeMapper;
}
