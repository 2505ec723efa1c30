/*
 * Folds the results of visiting an expression or row-source tree into one value of type T, using
 * an identity and an accumulator that a subclass supplies. Leaves such as constants, count, row
 * version and entity references return the identity. One-child nodes such as casts, conversions,
 * substrings and named sources pass their child's result through unchanged. Nodes with several
 * children combine their results with the accumulator, either directly or through Stream.reduce
 * starting from the identity. A subclass overrides only the visits it cares about and inherits
 * this folding for the rest.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.RefConstExpression;
import com._1c.dmf.model.rowsources.JoinRowSource;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.temporal.ChronoField;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Every visit result has the same type T, so each kind of node can feed any parent. For example, a
 * Boolean aggregator with identity false and logical OR yields true only if some overridden visit
 * returned true.
 */
public class BaseExpressionAggregator<T> extends AbstractExpressionVisitor<T, T, T, T> {

	/**
	 * Returned by every leaf and used as the start value of each stream reduce. It should be
	 * neutral for the accumulator; otherwise nodes with more children would fold it in more times
	 * and skew the result.
	 */
	private final T identity;
	/**
	 * Applied directly to the two children of binary nodes and through Stream.reduce for lists. It
	 * should be associative, as Stream.reduce requires.
	 */
	private final BinaryOperator<T> accumulator;


	/**
	 * Protected so that only subclasses pick the identity and accumulator pair. Neither argument
	 * is checked for null here.
	 */
	protected BaseExpressionAggregator(T identity, BinaryOperator<T> accumulator) {
		this.identity = identity;
		this.accumulator = accumulator;
	}

	@Override
	protected T visitAdjustNumericExpression(T expression, int length, int precision, boolean positive) {
		// The length, precision and sign flags are plain settings, not sub-expressions, so only
		// the operand's result counts.
		return expression;
	}

	@Override
	protected T visitAdjustStringExpression(T expression, int length, boolean varying) {
		return expression;
	}

	@Override
	protected T visitAndExpression(T visitedLeft, T visitedRight) {
		// Binary nodes combine left then right with no identity involved. With integer sum and
		// results 2 and 3, the result is 5.
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitAttributeExpression(T visitedEntityReference, Attribute attribute) {
		// The attribute is model metadata, not a sub-expression, so the result is just that of the
		// entity reference.
		return visitedEntityReference;
	}

	@Override
	protected T visitBinaryConstExpression(byte[] value) {
		// Constants have no children, so they contribute only the identity.
		return identity;
	}

	@Override
	protected T visitBoolConstExpression(boolean value) {
		return identity;
	}

	@Override
	protected T visitBoolToNumericExpression(T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitBoolToStringExpression(T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitCastExpression(T visitedExpression, DataTypeList types) {
		return visitedExpression;
	}

	@Override
	protected T visitCoalesceExpression(T visitedExpression, T visitedIfNullExpression) {
		return accumulator.apply(visitedExpression, visitedIfNullExpression);
	}

	@Override
	protected T visitColumnExpression(T visitedRowSource, String columnName) {
		return visitedRowSource;
	}

	@Override
	protected T visitConcatExpression(T visitedLeft, T visitedRight) {
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitConditionalExpression(T visitedCondition, T visitedIfTrue, T visitedIfFalse) {
		// Folds condition, true branch and false branch in that order. With sum, identity 0 and
		// results 1, 2 and 3, the result is 0+1+2+3=6.
		return Stream.of(visitedCondition, visitedIfTrue, visitedIfFalse).reduce(identity, accumulator);
	}

	@Override
	protected T visitCountExpression() {
		// Count, create-ref-id and create-UUID take no operands, so they yield the identity.
		return identity;
	}

	@Override
	protected T visitCreateRefIdExpression() {
		return identity;
	}

	@Override
	protected T visitCreateUUIDExpression() {
		return identity;
	}

	@Override
	protected T visitDateExpression(T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitDateTimeConstExpression(LocalDateTime value) {
		return identity;
	}

	@Override
	protected T visitDateTimeExpression(T visitedYear, T visitedMonth, T visitedDay, T visitedHours, T visitedMinutes,
			T visitedSeconds, T visitedMilliseconds) {
		// The seven date-time parts are folded from year down to milliseconds, starting from the
		// identity.
		return Stream.of(
				visitedYear, visitedMonth, visitedDay, visitedHours, visitedMinutes, visitedSeconds, visitedMilliseconds
		).reduce(identity, accumulator);
	}

	@Override
	protected T visitDateTimePartExpression(T visitedDate, ChronoField part) {
		return visitedDate;
	}

	@Override
	protected T visitDateTimeToStringExpression(T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitDataTypeKindConstExpression(DataTypeKind dataTypeKind) {
		return identity;
	}

	@Override
	protected T visitDimensionsHashExpression(List<VisitedDimensionHashInfo<T>> visitedExpressions) {
		// Only the visited dimension expression of each entry is folded. An empty list yields the
		// identity.
		return visitedExpressions.stream()
				.map(visitedDimensionHashInfo -> visitedDimensionHashInfo.getVisitedDimensionExpression())
				.reduce(identity, accumulator);
	}

	@Override
	protected T visitEqExpression(T visitedLeft, T visitedRight) {
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitExtendToTypesExpression(T visitedExpression, DataTypeList types) {
		return visitedExpression;
	}

	@Override
	protected T visitFunctionExpression(DataType resultType, boolean nullable, List<T> visitedArguments,
			Function<Object[], Object> function) {
		// The result type, nullability and Java function are ignored; only the argument results
		// are folded. A call with no arguments yields the identity.
		return visitedArguments.stream().reduce(identity, accumulator);
	}

	@Override
	protected T visitInternalKeyExpression(T visitedEntityReference) {
		return visitedEntityReference;
	}

	@Override
	protected T visitGtExpression(T visitedLeft, T visitedRight) {
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitHasTypeKindExpression(T visitedExpression, DataTypeKind typeKind) {
		return visitedExpression;
	}

	@Override
	protected T visitInExpression(T visitedTestExpression, List<T> visitedExpressions) {
		// The candidate list is folded first and then combined with the test result. For
		// candidates a and b this gives accumulator(test, accumulator(accumulator(identity, a),
		// b)); an empty list pairs the test with the identity.
		return accumulator.apply(visitedTestExpression, visitedExpressions.stream().reduce(identity, accumulator));
	}

	@Override
	protected T visitIntegerConstExpression(int value) {
		return identity;
	}

	@Override
	protected T visitIsNullExpression(T visitedExpression) {
		return visitedExpression;
	}

	@Override
	protected T visitIsRefToExpression(T visitedExpression, Collection<String> refTables) {
		return visitedExpression;
	}

	@Override
	protected T visitLengthExpression(T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitLtExpression(T visitedLeft, T visitedRight) {
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitModuloExpression(T visitedLeft, T visitedRight) {
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitMultiplyExpression(T visitedLeft, T visitedRight) {
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitNotExpression(T visitedExpression) {
		return visitedExpression;
	}

	@Override
	protected T visitNullConstExpression(DataTypeList types) {
		return identity;
	}

	@Override
	protected T visitNumericConstExpression(BigDecimal value) {
		return identity;
	}

	@Override
	protected T visitNumericToBoolExpression(T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitNumericToStringExpression(boolean ignoreFormatOptions, T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitOrExpression(T visitedLeft, T visitedRight) {
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitPadStartExpression(T visitedString, int length, char padChar) {
		return visitedString;
	}

	@Override
	protected T visitParentRefExpression(T visitedEntityReference) {
		return visitedEntityReference;
	}

	@Override
	protected T visitPlusExpression(T visitedLeft, T visitedRight) {
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitReduceToTypesExpression(T visitedOperand, Set<DataTypeKind> typeKinds) {
		return visitedOperand;
	}

	@Override
	protected T visitRefConstExpression(RefConstExpression.RefValue refValue) {
		return identity;
	}

	@Override
	protected T visitRefIdToBinaryExpression(T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitRefTypeConstExpression(String referenceName) {
		return identity;
	}

	@Override
	protected T visitRowVersionExpression() {
		return identity;
	}

	@Override
	protected T visitScalarExpression(T visitedRowSource) {
		return visitedRowSource;
	}

	@Override
	protected T visitStringConstExpression(String value) {
		return identity;
	}

	@Override
	protected T visitSubstringExpression(T visitedString, int startPosition, int length) {
		return visitedString;
	}

	@Override
	protected T visitSubtractExpression(T visitedLeft, T visitedRight) {
		return accumulator.apply(visitedLeft, visitedRight);
	}

	@Override
	protected T visitTryParseBoolExpression(T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitTryParseDateTimeExpression(T visitedOperand) {
		return visitedOperand;
	}

	@Override
	protected T visitTryParseNumericExpression(T visitedOperand, int precision) {
		return visitedOperand;
	}

	@Override
	protected T visitUndefinedConstExpression() {
		return identity;
	}


	@Override
	protected T visitDisableSeparators(T visitedRowSource, Set<UUID> disabledSeparatorIds) {
		return visitedRowSource;
	}

	@Override
	protected T visitEntityReferenceByPoint(T visitedExpression, Entity entity) {
		return visitedExpression;
	}

	@Override
	protected T visitFixedData(List<String> columns, List<List<T>> visitedData) {
		// The cells are flattened row by row, left to right, then folded. No rows, or only empty
		// rows, yields the identity.
		return visitedData.stream()
				.flatMap(List::stream)
				.reduce(identity, accumulator);
	}

	@Override
	protected T visitFromEntityReference(Entity entity) {
		// A plain entity reference is a leaf and has no visited children.
		return identity;
	}

	@Override
	protected T visitJoinRowSource(JoinRowSource.JoinType joinType, T visitedLeft, T visitedRight, T visitedCondition) {
		// Folds left source, right source and join condition in that order. The join type does not
		// affect the result.
		return Stream.of(visitedLeft, visitedRight, visitedCondition)
				.reduce(identity, accumulator);
	}

	@Override
	protected T visitNamedRowSource(String name, T visitedRowSource) {
		return visitedRowSource;
	}

	@Override
	protected T visitNamedRowSourceReference(String name, List<String> columns, List<DataTypeList> types,
			List<Boolean> nullable) {
		// A reference to a named source carries only names, columns and types, and does not
		// revisit the source it names, so it yields the identity.
		return identity;
	}

	@Override
	protected T visitMultiRowSource(List<T> visitedSources) {
		// Sub-sources are folded in list order. An empty list yields the identity.
		return visitedSources.stream()
				.reduce(identity, accumulator);
	}

	@Override
	protected T visitQueryRowSource(T visitedQuery) {
		return visitedQuery;
	}

	@Override
	protected T visitQuery(List<VisitedQueryColumn<T>> visitedColumns, T visitedRowSource, @Nullable T visitedWhere,
			List<T> visitedGroupBy, @Nullable T visitedHaving) {
		// Folds the column expressions, then group-by items, then the row source, the where clause
		// and the having clause. A missing where or having clause becomes the identity, so the
		// stream never holds null. For two columns with no where, group-by or having, the fold is
		// identity, col1, col2, source, identity, identity.
		return Stream.concat(
				Stream.concat(
						visitedColumns.stream().map(VisitedQueryColumn::getVisitedExpression),
						visitedGroupBy.stream()),
				Stream.of(visitedRowSource, visitedWhere == null ? identity : visitedWhere, visitedHaving == null ? identity : visitedHaving))
				.reduce(identity, accumulator);
	}

}
