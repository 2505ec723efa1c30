/*
 * Converts a model tree of value expressions, conditions, row sources and queries into results of
 * four subclass-chosen types: E for value expressions, B for conditions, RS for row sources and Q
 * for queries. Each public visit overload tests its argument against known model classes with
 * instanceof. It visits the node's children first, then passes the converted children and the
 * node's plain properties (lengths, types, names, flags) to an abstract hook that a subclass
 * implements. Results are therefore built bottom-up, and hooks never see raw child nodes. A node
 * class that no branch recognizes raises UnsupportedEvaluableException naming both this visitor's
 * class and the node's class.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.AdjustNumericExpression;
import com._1c.dmf.model.expressions.AdjustStringExpression;
import com._1c.dmf.model.expressions.AndExpression;
import com._1c.dmf.model.expressions.AttributeExpression;
import com._1c.dmf.model.expressions.BinaryConstExpression;
import com._1c.dmf.model.expressions.BinaryExpression;
import com._1c.dmf.model.expressions.BoolConstExpression;
import com._1c.dmf.model.expressions.BoolToNumericExpression;
import com._1c.dmf.model.expressions.BoolToStringExpression;
import com._1c.dmf.model.expressions.BooleanBinaryExpression;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.CastExpression;
import com._1c.dmf.model.expressions.CoalesceExpression;
import com._1c.dmf.model.expressions.ColumnExpression;
import com._1c.dmf.model.expressions.CompareExpression;
import com._1c.dmf.model.expressions.ConcatExpression;
import com._1c.dmf.model.expressions.ConditionalExpression;
import com._1c.dmf.model.expressions.ConstExpression;
import com._1c.dmf.model.expressions.CountExpression;
import com._1c.dmf.model.expressions.CreateRefIdExpression;
import com._1c.dmf.model.expressions.CreateUUIDExpression;
import com._1c.dmf.model.expressions.DataTypeKindConstExpression;
import com._1c.dmf.model.expressions.DateExpression;
import com._1c.dmf.model.expressions.DateTimeConstExpression;
import com._1c.dmf.model.expressions.DateTimeExpression;
import com._1c.dmf.model.expressions.DateTimePartExpression;
import com._1c.dmf.model.expressions.DateTimeToStringExpression;
import com._1c.dmf.model.expressions.DimensionsHashExpression;
import com._1c.dmf.model.expressions.EqExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.ExtendToTypesExpression;
import com._1c.dmf.model.expressions.FunctionExpression;
import com._1c.dmf.model.expressions.GtExpression;
import com._1c.dmf.model.expressions.HasTypeKindExpression;
import com._1c.dmf.model.expressions.InExpression;
import com._1c.dmf.model.expressions.IntegerConstExpression;
import com._1c.dmf.model.expressions.InternalKeyExpression;
import com._1c.dmf.model.expressions.IsNullExpression;
import com._1c.dmf.model.expressions.IsRefToExpression;
import com._1c.dmf.model.expressions.LtExpression;
import com._1c.dmf.model.expressions.ModuloExpression;
import com._1c.dmf.model.expressions.MultiplyExpression;
import com._1c.dmf.model.expressions.NotExpression;
import com._1c.dmf.model.expressions.NullConstExpression;
import com._1c.dmf.model.expressions.NumericConstExpression;
import com._1c.dmf.model.expressions.NumericToBoolExpression;
import com._1c.dmf.model.expressions.NumericToStringExpression;
import com._1c.dmf.model.expressions.OrExpression;
import com._1c.dmf.model.expressions.PadStartExpression;
import com._1c.dmf.model.expressions.ParentRefExpression;
import com._1c.dmf.model.expressions.PlusExpression;
import com._1c.dmf.model.expressions.ReduceToTypesExpression;
import com._1c.dmf.model.expressions.RefConstExpression;
import com._1c.dmf.model.expressions.RefIdToBinaryExpression;
import com._1c.dmf.model.expressions.RefTypeConstExpression;
import com._1c.dmf.model.expressions.RowVersionExpression;
import com._1c.dmf.model.expressions.ScalarExpression;
import com._1c.dmf.model.expressions.StringConstExpression;
import com._1c.dmf.model.expressions.SubstringExpression;
import com._1c.dmf.model.expressions.SubtractExpression;
import com._1c.dmf.model.expressions.TryParseBoolExpression;
import com._1c.dmf.model.expressions.TryParseDateTimeExpression;
import com._1c.dmf.model.expressions.TryParseNumericExpression;
import com._1c.dmf.model.expressions.UnaryExpression;
import com._1c.dmf.model.expressions.UndefinedConstExpression;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.rowsources.DisableSeparators;
import com._1c.dmf.model.rowsources.EntityReferenceByPoint;
import com._1c.dmf.model.rowsources.FixedData;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.JoinRowSource;
import com._1c.dmf.model.rowsources.MultiRowSource;
import com._1c.dmf.model.rowsources.NamedRowSourceDefinition;
import com._1c.dmf.model.rowsources.NamedRowSourceReference;
import com._1c.dmf.model.rowsources.QueryRowSource;
import com._1c.dmf.model.rowsources.RowSource;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.temporal.ChronoField;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Base class for expression visitors.
 */
public abstract class AbstractExpressionVisitor<E, B, RS, Q> {

	/**
	 * Dispatches a value expression to an E result. Branches are tested from top to bottom and the
	 * first instanceof match wins, so a new subtype must go above any branch for a type it
	 * extends. Constants, binary and unary expressions go to protected dispatchers that a subclass
	 * can override as a whole. Every other branch converts its operands here and calls the
	 * matching hook.
	 */
	public E visit(Expression expression) {
		// The constant branch comes first and passes the node itself, not converted children,
		// because constants have no children to convert.
		if (expression instanceof ConstExpression)
			return visitConstExpression((ConstExpression)expression);
		else if (expression instanceof BinaryExpression)
			return visitBinaryExpression((BinaryExpression)expression);
		else if (expression instanceof UnaryExpression)
			return visitUnaryExpression((UnaryExpression)expression);
		else if (expression instanceof AdjustNumericExpression) {
			AdjustNumericExpression adjustNumericExpression = (AdjustNumericExpression)expression;
			// The operand is converted before the hook runs; length, precision and the sign flag
			// are passed through unchanged.
			E operand = visit(adjustNumericExpression.getNumericExpression());
			return visitAdjustNumericExpression(operand, adjustNumericExpression.getLength(),
				adjustNumericExpression.getPrecision(), adjustNumericExpression.isPositive());
		} else if (expression instanceof AdjustStringExpression) {
			AdjustStringExpression adjustStringExpression = (AdjustStringExpression)expression;
			E operand = visit(adjustStringExpression.getStringExpression());
			// Length and the varying flag are passed as stored on the node; the base class does
			// not check them.
			return visitAdjustStringExpression(operand, adjustStringExpression.getLength(), adjustStringExpression.isVarying());
		} else if (expression instanceof AttributeExpression) {
			AttributeExpression attributeExpression = (AttributeExpression)expression;
			// The entity reference is a row source, so this call resolves to the RowSource
			// overload and yields RS, matching the hook's first parameter. The Attribute is passed
			// raw.
			return visitAttributeExpression(visit(attributeExpression.getEntityReference()), attributeExpression.getAttribute());
		} else if (expression instanceof CastExpression) {
			CastExpression castExpression = (CastExpression)expression;
			E operand = visit(castExpression.getExpression());
			return visitCastExpression(operand, castExpression.getTypes());
		} else if (expression instanceof CoalesceExpression) {
			CoalesceExpression coalesceExpression = (CoalesceExpression)expression;
			E operand = visit(coalesceExpression.getExpression());
			// The operand is visited before the fallback, so any side effects of a subclass's
			// visits happen in that order.
			E ifNull = visit(coalesceExpression.getIfNullExpression());
			return visitCoalesceExpression(operand, ifNull);
		} else if (expression instanceof ColumnExpression) {
			ColumnExpression columnExpression = (ColumnExpression)expression;
			// The row source becomes RS and the column name stays a plain string, so the hook
			// resolves the column against the converted source.
			return visitColumnExpression(visit(columnExpression.getRowSource()), columnExpression.getColumnName());
		} else if (expression instanceof ConditionalExpression) {
			ConditionalExpression conditionalExpression = (ConditionalExpression)expression;
			// Assigning the result to B compiles only because the condition's declared type
			// selects the BooleanExpression overload. Java picks overloads at compile time from
			// the declared type, not from the runtime class.
			B condition = visit(conditionalExpression.getCondition());
			E ifTrue = visit(conditionalExpression.getIfTrueExpression());
			// Both branches are converted whatever the condition is, so the hook receives two
			// already-built results. Any lazy or conditional behaviour has to come from the hook.
			E ifFalse = visit(conditionalExpression.getIfFalseExpression());
			return visitConditionalExpression(condition, ifTrue, ifFalse);
		} else if (expression instanceof CountExpression) {
			// CountExpression, CreateRefIdExpression, CreateUUIDExpression and
			// RowVersionExpression carry nothing that the hooks need, so their hooks take no
			// arguments.
			return visitCountExpression();
		} else if (expression instanceof CreateRefIdExpression) {
			return visitCreateRefIdExpression();
		} else if (expression instanceof CreateUUIDExpression) {
			return visitCreateUUIDExpression();
		} else if (expression instanceof DateTimeExpression) {
			DateTimeExpression dateTimeExpression = (DateTimeExpression)expression;
			// Java evaluates arguments from left to right, so the seven components are visited in
			// the order year, month, day, hours, minutes, seconds, milliseconds, each to its own
			// E.
			return visitDateTimeExpression(visit(dateTimeExpression.getYearExpression()),
				visit(dateTimeExpression.getMonthExpression()), visit(dateTimeExpression.getDayExpression()),
				visit(dateTimeExpression.getHoursExpression()), visit(dateTimeExpression.getMinutesExpression()),
				visit(dateTimeExpression.getSecondsExpression()), visit(dateTimeExpression.getMillisecondsExpression()));
		} else if (expression instanceof DateTimePartExpression) {
			DateTimePartExpression dateTimePartExpression = (DateTimePartExpression)expression;
			// The part is a ChronoField taken from the node and passed unchanged; only the date
			// operand is converted.
			return visitDateTimePartExpression(visit(dateTimePartExpression.getDateExpression()), dateTimePartExpression.getPart());
		} else if (expression instanceof DimensionsHashExpression) {
			DimensionsHashExpression dimensionsHashExpression = (DimensionsHashExpression)expression;
			// Each dimension is paired with its skip-if-null flag so the flag stays attached to
			// its converted expression. The list keeps the order of getDimensions(); for example,
			// two dimensions give two pairs in the same order.
			List<VisitedDimensionHashInfo<E>> dimensions = dimensionsHashExpression.getDimensions().stream()
				.map(dim -> new VisitedDimensionHashInfo<>(visit(dim.getDimensionExpression()), dim.isSkipIfNull()))
				.collect(Collectors.toList());
			return visitDimensionsHashExpression(dimensions);
		} else if (expression instanceof ExtendToTypesExpression) {
			ExtendToTypesExpression extendToTypesExpression = (ExtendToTypesExpression)expression;
			return visitExtendToTypesExpression(visit(extendToTypesExpression.getExpression()), extendToTypesExpression.getTypes());
		} else if (expression instanceof FunctionExpression) {
			FunctionExpression functionExpression = (FunctionExpression)expression;
			// The method reference resolves to the visit overload that matches the list's element
			// type. Converted arguments keep their original positions.
			List<E> visitedArguments = functionExpression.getArguments().stream().map(this::visit).collect(Collectors.toList());
			// Only one result type is passed, taken by getSingleType() from the function's type
			// list. The raw Function of Object[] to Object is forwarded for the hook to apply or
			// translate.
			return visitFunctionExpression(functionExpression.getTypes().getSingleType(),
				functionExpression.isNullable(), visitedArguments, functionExpression.getFunction());
		} else if (expression instanceof InternalKeyExpression) {
			return visitInternalKeyExpression(visit(((InternalKeyExpression)expression).getEntityReference()));
		} else if (expression instanceof NumericToStringExpression) {
			NumericToStringExpression toStringExpression = (NumericToStringExpression)expression;
			// This hook takes the format flag first and the operand second, unlike most hooks,
			// where operands come first.
			return visitNumericToStringExpression(toStringExpression.isIgnoreFormatOptions(), visit(toStringExpression.getOperand()));
		} else if (expression instanceof PadStartExpression) {
			PadStartExpression padStartExpression = (PadStartExpression)expression;
			// The target length and padding character are forwarded unchanged, with no check
			// against the operand's length.
			return visitPadStartExpression(visit(padStartExpression.getStringExpression()),
				padStartExpression.getLength(), padStartExpression.getPadChar());
		} else if (expression instanceof ParentRefExpression) {
			ParentRefExpression parentRefExpression = (ParentRefExpression)expression;
			return visitParentRefExpression(visit(parentRefExpression.getEntityReference()));
		} else if (expression instanceof ReduceToTypesExpression) {
			ReduceToTypesExpression reduce = (ReduceToTypesExpression)expression;
			// The set of allowed type kinds is passed as-is; only the operand is converted.
			return visitReduceToTypesExpression(visit(reduce.getOperand()), reduce.getTypeKinds());
		} else if (expression instanceof RowVersionExpression) {
			return visitRowVersionExpression();
		} else if (expression instanceof ScalarExpression) {
			// The scalar wrapper's row source is converted to RS; the hook decides how a row
			// source becomes a single value.
			return visitScalarExpression(visit(((ScalarExpression)expression).getRowSource()));
		} else if (expression instanceof SubstringExpression) {
			SubstringExpression substring = (SubstringExpression)expression;
			// Start position and length are forwarded unchanged, and the base class puts no range
			// on them.
			return visitSubstringExpression(visit(substring.getExpression()), substring.getStartPosition(), substring.getLength());
		} else if (expression instanceof TryParseNumericExpression) {
			TryParseNumericExpression tryParseNumericExpression = (TryParseNumericExpression)expression;
			// Precision is passed as stored on the node; the parse itself is left to the hook.
			return visitTryParseNumericExpression(visit(tryParseNumericExpression.getOperand()), tryParseNumericExpression.getPrecision());
		} else
			throw new UnsupportedEvaluableException(
				IMessagesList.Messages.unsupported_evaluable(getClass(), expression.getClass()), expression);
	}

	/**
	 * Dispatches a condition to a B result. Boolean binary and compare expressions go to
	 * overridable dispatchers. The other branches convert their value operands with the Expression
	 * overload, so for example an IsNull check over a value yields a B built from an E.
	 */
	public B visit(BooleanExpression booleanExpression) {
		if (booleanExpression instanceof BooleanBinaryExpression)
			return visitBooleanBinaryExpression((BooleanBinaryExpression)booleanExpression);
		else if (booleanExpression instanceof CompareExpression)
			return visitCompareExpression((CompareExpression)booleanExpression);
		else if (booleanExpression instanceof HasTypeKindExpression) {
			HasTypeKindExpression hasTypeKindExpression = (HasTypeKindExpression)booleanExpression;
			// The tested expression becomes E, and the type kind is passed raw for the hook to
			// compare against.
			return visitHasTypeKindExpression(visit(hasTypeKindExpression.getExpression()), hasTypeKindExpression.getTypeKind());
		} else if (booleanExpression instanceof InExpression) {
			InExpression inExpression = (InExpression)booleanExpression;
			// The tested expression is visited first, then each candidate in list order. An empty
			// candidate list reaches the hook as an empty list.
			return visitInExpression(visit(inExpression.getTestExpression()),
				inExpression.getExpressions().stream().map(this::visit).collect(Collectors.toList()));
		} else if (booleanExpression instanceof IsNullExpression) {
			IsNullExpression isNullExpression = (IsNullExpression)booleanExpression;
			return visitIsNullExpression(visit(isNullExpression.getExpression()));
		} else if (booleanExpression instanceof IsRefToExpression) {
			IsRefToExpression isRefToExpression = (IsRefToExpression)booleanExpression;
			// The referenced table names are passed as the node's collection without conversion.
			return visitIsRefToExpression(visit(isRefToExpression.getExpression()), isRefToExpression.getRefTables());
		} else if (booleanExpression instanceof NotExpression) {
			NotExpression notExpression = (NotExpression)booleanExpression;
			// The inner condition resolves to B, so negation is applied over an already built
			// condition.
			return visitNotExpression(visit(notExpression.getExpression()));
		} else
			throw new UnsupportedEvaluableException(
				IMessagesList.Messages.unsupported_evaluable(getClass(), booleanExpression.getClass()), booleanExpression);
	}

	/**
	 * Dispatches a row source to an RS result. Nested sources, reference expressions, fixed cells,
	 * join conditions and embedded queries are converted with the matching overloads before the
	 * hook runs. An unknown source class raises the same exception as the other dispatchers.
	 */
	public RS visit(RowSource rowSource) {
		if (rowSource instanceof DisableSeparators) {
			DisableSeparators disableSeparators = (DisableSeparators)rowSource;
			// The wrapped source is visited first, and the set of separator ids to disable is
			// forwarded with it.
			return visitDisableSeparators(visit(disableSeparators.getRowSource()), disableSeparators.getDisabledSeparatorIds());
		} else if (rowSource instanceof EntityReferenceByPoint) {
			EntityReferenceByPoint entityReferenceByPoint = (EntityReferenceByPoint)rowSource;
			// The point expression becomes E while the target Entity is passed raw.
			return visitEntityReferenceByPoint(visit(entityReferenceByPoint.getReferenceExpression()), entityReferenceByPoint.getEntity());
		} else if (rowSource instanceof FixedData) {
			FixedData fixedData = (FixedData)rowSource;
			// Each row is an array of expressions. Every cell is converted and each row becomes a
			// list, so a table of 2 rows and 3 columns gives two lists of three E values in the
			// original order. Column names are passed separately and are not checked against row
			// widths.
			List<List<E>> visitedData = fixedData.getData().stream()
				.map(row -> Arrays.stream(row).map(this::visit).collect(Collectors.toList()))
				.collect(Collectors.toList());
			return visitFixedData(fixedData.getColumns(), visitedData);
		} else if (rowSource instanceof FromEntityReference) {
			// This is a leaf source, with no children to visit; only the entity is handed over.
			return visitFromEntityReference(((FromEntityReference)rowSource).getEntity());
		} else if (rowSource instanceof JoinRowSource) {
			JoinRowSource joinRowSource = (JoinRowSource)rowSource;
			// Left, right and then the join condition are visited in that order. The condition
			// resolves to the BooleanExpression overload and arrives as B.
			return visitJoinRowSource(joinRowSource.getJoinType(), visit(joinRowSource.getLeft()),
				visit(joinRowSource.getRight()), visit(joinRowSource.getCondition()));
		} else if (rowSource instanceof NamedRowSourceDefinition) {
			NamedRowSourceDefinition namedSource = (NamedRowSourceDefinition)rowSource;
			// The definition's inner source is converted, and the name is passed alongside it,
			// presumably for the hook to bind for later references.
			return visitNamedRowSource(namedSource.getName(), visit(namedSource.getRowSource()));
		} else if (rowSource instanceof NamedRowSourceReference) {
			NamedRowSourceReference namedRef = (NamedRowSourceReference)rowSource;
			// Builds three lists indexed like getColumns(). For columns [a, b], the types become
			// [types(a), types(b)] and the nullable flags [nullable(a), nullable(b)]. Nothing is
			// visited, because a reference carries only a name and column metadata.
			return visitNamedRowSourceReference(namedRef.getName(), namedRef.getColumns(),
				namedRef.getColumns().stream().map(namedRef::getColumnTypes).collect(Collectors.toList()),
				namedRef.getColumns().stream().map(namedRef::isNullable).collect(Collectors.toList()));
		} else if (rowSource instanceof MultiRowSource) {
			// Each member source is converted in list order; an empty member list reaches the hook
			// as an empty list.
			return visitMultiRowSource(((MultiRowSource)rowSource).getRowSources().stream().map(this::visit)
				.collect(Collectors.toList()));
		} else if (rowSource instanceof QueryRowSource)
			return visitQueryRowSource(visit(((QueryRowSource)rowSource).getQuery()));
		else
			throw new UnsupportedEvaluableException(
				IMessagesList.Messages.unsupported_evaluable(getClass(), rowSource.getClass()), rowSource);
	}

	/**
	 * Converts each column into a VisitedQueryColumn that holds its name and E result, FROM into
	 * RS, WHERE and HAVING into B, and GROUP BY expressions into a list of E. A missing WHERE or
	 * HAVING is passed as null rather than visited, which is why visitQuery marks them Nullable.
	 * The arguments are evaluated in the order columns, from, where, groupBy, having.
	 */
	public Q visit(Query query) {
		return visitQuery(query.getColumns().stream().map(col -> new VisitedQueryColumn<>(col.getName(),
			visit(col.getExpression()))).collect(Collectors.toList()), visit(query.getFrom()),
			query.getWhere() != null ? visit(query.getWhere()) : null,
			query.getGroupBy().stream().map(this::visit).collect(Collectors.toList()),
			query.getHaving() != null ? visit(query.getHaving()) : null);
	}

	// Expressions
	protected E visitConstExpression(ConstExpression constExpression) {
		// Constants have no children, so each branch only unwraps the stored value.
		// NullConstExpression passes its declared type list and UndefinedConstExpression passes
		// nothing.
		if (constExpression instanceof BinaryConstExpression) {
			BinaryConstExpression binaryConstExpression = (BinaryConstExpression)constExpression;
			return visitBinaryConstExpression(binaryConstExpression.getBinaryValue());
		} else if (constExpression instanceof BoolConstExpression) {
			BoolConstExpression boolConstExpression = (BoolConstExpression)constExpression;
			return visitBoolConstExpression(boolConstExpression.getBoolValue());
		} else if (constExpression instanceof DataTypeKindConstExpression) {
			DataTypeKindConstExpression dataTypeKindConstExpression = (DataTypeKindConstExpression)constExpression;
			return visitDataTypeKindConstExpression(dataTypeKindConstExpression.getDataTypeKind());
		} else if (constExpression instanceof DateTimeConstExpression) {
			DateTimeConstExpression dateTimeConstExpression = (DateTimeConstExpression)constExpression;
			return visitDateTimeConstExpression(dateTimeConstExpression.getDateTimeValue());
		} else if (constExpression instanceof IntegerConstExpression) {
			IntegerConstExpression integerConstExpression = (IntegerConstExpression)constExpression;
			return visitIntegerConstExpression(integerConstExpression.getIntegerValue());
		} else if (constExpression instanceof NullConstExpression) {
			return visitNullConstExpression(((NullConstExpression)constExpression).getTypes());
		} else if (constExpression instanceof NumericConstExpression) {
			NumericConstExpression numericConstExpression = (NumericConstExpression)constExpression;
			return visitNumericConstExpression(numericConstExpression.getNumericValue());
		} else if (constExpression instanceof RefConstExpression) {
			RefConstExpression refConstExpression = (RefConstExpression)constExpression;
			return visitRefConstExpression(refConstExpression.getRefValue());
		} else if (constExpression instanceof RefTypeConstExpression) {
			RefTypeConstExpression refTypeConstExpression = (RefTypeConstExpression)constExpression;
			return visitRefTypeConstExpression(refTypeConstExpression.getReferenceName());
		} else 	if (constExpression instanceof StringConstExpression) {
			StringConstExpression stringConstExpression = (StringConstExpression)constExpression;
			return visitStringConstExpression(stringConstExpression.getStringValue());
		} else if (constExpression instanceof UndefinedConstExpression) {
			return visitUndefinedConstExpression();
		} else
			throw new UnsupportedEvaluableException(
				IMessagesList.Messages.unsupported_evaluable(getClass(), constExpression.getClass()), constExpression);
	}

	/**
	 * Both operands are visited before the subtype is checked, left first. So an unsupported
	 * binary subtype still has its children visited before the exception is thrown, and each
	 * arithmetic hook receives two finished results.
	 */
	protected E visitBinaryExpression(BinaryExpression binaryExpression) {
		E visitedLeft = visit(binaryExpression.getLeft());
		E visitedRight = visit(binaryExpression.getRight());

		if (binaryExpression instanceof ConcatExpression)
			return visitConcatExpression(visitedLeft, visitedRight);
		else if (binaryExpression instanceof ModuloExpression)
			return visitModuloExpression(visitedLeft, visitedRight);
		else if (binaryExpression instanceof MultiplyExpression)
			return visitMultiplyExpression(visitedLeft, visitedRight);
		else if (binaryExpression instanceof PlusExpression)
			return visitPlusExpression(visitedLeft, visitedRight);
		else if (binaryExpression instanceof SubtractExpression)
			return visitSubtractExpression(visitedLeft, visitedRight);
		else
			throw new UnsupportedEvaluableException(
				IMessagesList.Messages.unsupported_evaluable(getClass(), binaryExpression.getClass()), binaryExpression);
	}

	/**
	 * The single operand is converted once, before the subtype test, and the same result is handed
	 * to whichever hook matches.
	 */
	protected E visitUnaryExpression(UnaryExpression unaryExpression) {
		E visitedOperand = visit(unaryExpression.getOperand());

		if (unaryExpression instanceof BoolToNumericExpression)
			return visitBoolToNumericExpression(visitedOperand);
		else if (unaryExpression instanceof BoolToStringExpression)
			return visitBoolToStringExpression(visitedOperand);
		else if (unaryExpression instanceof DateExpression)
			return visitDateExpression(visitedOperand);
		else if (unaryExpression instanceof DateTimeToStringExpression)
			return visitDateTimeToStringExpression(visitedOperand);
		else if (unaryExpression instanceof NumericToBoolExpression)
			return visitNumericToBoolExpression(visitedOperand);
		else if (unaryExpression instanceof RefIdToBinaryExpression)
			return visitRefIdToBinaryExpression(visitedOperand);
		else if (unaryExpression instanceof TryParseBoolExpression)
			return visitTryParseBoolExpression(visitedOperand);
		else if (unaryExpression instanceof TryParseDateTimeExpression)
			return visitTryParseDateTimeExpression(visitedOperand);
		else
			throw new UnsupportedEvaluableException(
				IMessagesList.Messages.unsupported_evaluable(getClass(), unaryExpression.getClass()), unaryExpression);
	}

	/**
	 * Both sides are converted to B before the subtype is known. No side is skipped at this level,
	 * so the hook gets both operands even for AND or OR.
	 */
	protected B visitBooleanBinaryExpression(BooleanBinaryExpression booleanBinaryExpression) {
		B visitedLeft = visit(booleanBinaryExpression.getLeft());
		B visitedRight = visit(booleanBinaryExpression.getRight());

		if (booleanBinaryExpression instanceof AndExpression)
			return visitAndExpression(visitedLeft, visitedRight);
		else if (booleanBinaryExpression instanceof OrExpression)
			return visitOrExpression(visitedLeft, visitedRight);
		else
			throw new UnsupportedEvaluableException(
				IMessagesList.Messages.unsupported_evaluable(getClass(), booleanBinaryExpression.getClass()), booleanBinaryExpression);
	}

	/**
	 * Comparisons convert both sides as value expressions (E) and return a condition (B). Only
	 * equality, greater-than and less-than have hooks, so any other comparison subtype reaches the
	 * exception after its operands are visited.
	 */
	protected B visitCompareExpression(CompareExpression compareExpression) {
		E visitedLeft = visit(compareExpression.getLeft());
		E visitedRight = visit(compareExpression.getRight());

		if (compareExpression instanceof EqExpression)
			return visitEqExpression(visitedLeft, visitedRight);
		else if (compareExpression instanceof GtExpression)
			return visitGtExpression(visitedLeft, visitedRight);
		else if (compareExpression instanceof LtExpression)
			return visitLtExpression(visitedLeft, visitedRight);
		else
			throw new UnsupportedEvaluableException(
				IMessagesList.Messages.unsupported_evaluable(getClass(), compareExpression.getClass()), compareExpression);
	}

	/**
	 * Any concrete subclass must implement every abstract hook. Constant hooks like this one get
	 * the raw stored value, here the byte array as held by the node.
	 */
	protected abstract E visitBinaryConstExpression(byte[] binaryValue);

	protected abstract E visitBoolConstExpression(boolean boolValue);

	protected abstract E visitDataTypeKindConstExpression(DataTypeKind dataTypeKind);

	/**
	 * Receives the node's LocalDateTime directly; no time zone is involved at this level.
	 */
	protected abstract E visitDateTimeConstExpression(LocalDateTime dateTimeValue);

	/**
	 * The numeric operand is already converted; length, precision and the positive flag come
	 * straight from the node.
	 */
	protected abstract E visitAdjustNumericExpression(E numericExpression, int length, int precision, boolean positive);

	protected abstract E visitAdjustStringExpression(E stringExpression, int length, boolean varying);

	/**
	 * The entity reference arrives as RS and the attribute as a model object, so the hook chooses
	 * how to read the attribute from that source.
	 */
	protected abstract E visitAttributeExpression(RS entityReference, Attribute attribute);

	protected abstract E visitCastExpression(E expression, DataTypeList types);

	protected abstract E visitCoalesceExpression(E expression, E ifNullExpression);

	protected abstract E visitColumnExpression(RS rowSource, String columnName);

	/**
	 * Receives a finished condition and two finished branches; none of them is evaluated lazily by
	 * the base class.
	 */
	protected abstract E visitConditionalExpression(B condition, E ifTrueExpression, E ifFalseExpression);

	protected abstract E visitCountExpression();

	protected abstract E visitCreateRefIdExpression();

	protected abstract E visitCreateUUIDExpression();

	/**
	 * All seven date and time components arrive as separate E values, each built from its own
	 * expression.
	 */
	protected abstract E visitDateTimeExpression(E year, E month, E day, E hours, E minutes, E seconds, E milliseconds);

	protected abstract E visitDateTimePartExpression(E dateExpression, ChronoField part);

	/**
	 * The list holds one pair per dimension, in the node's order, each with its skip-if-null flag.
	 */
	protected abstract E visitDimensionsHashExpression(List<VisitedDimensionHashInfo<E>> dimensions);

	protected abstract E visitExtendToTypesExpression(E expression, DataTypeList types);

	/**
	 * The type is the function's single result type, and nullable is copied from the node. The
	 * function maps an Object array of argument values to one result value.
	 */
	protected abstract E visitFunctionExpression(DataType type, boolean nullable, List<E> arguments, Function<Object[], Object> function);

	protected abstract E visitInternalKeyExpression(RS entityReference);

	protected abstract E visitIntegerConstExpression(int integerValue);

	protected abstract E visitLengthExpression(E expression);

	/**
	 * A null constant arrives only with its declared types, so the hook decides how to represent a
	 * typed null.
	 */
	protected abstract E visitNullConstExpression(DataTypeList types);

	protected abstract E visitNumericConstExpression(BigDecimal numericValue);

	protected abstract E visitNumericToStringExpression(boolean ignoreFormatOptions, E operand);

	protected abstract E visitPadStartExpression(E stringExpression, int length, char padChar);

	protected abstract E visitParentRefExpression(RS entityReference);

	/**
	 * The type kinds are the node's set, passed without conversion.
	 */
	protected abstract E visitReduceToTypesExpression(E operand, Set<DataTypeKind> typeKinds);

	/**
	 * Receives the node's RefValue object unchanged.
	 */
	protected abstract E visitRefConstExpression(RefConstExpression.RefValue refValue);

	protected abstract E visitRefIdToBinaryExpression(E operand);

	protected abstract E visitRefTypeConstExpression(String referenceName);

	protected abstract E visitRowVersionExpression();

	/**
	 * Receives the scalar wrapper's converted row source.
	 */
	protected abstract E visitScalarExpression(RS rowSource);

	protected abstract E visitStringConstExpression(String stringValue);

	protected abstract E visitSubstringExpression(E expression, int startPosition, int length);

	protected abstract E visitTryParseBoolExpression(E operand);

	protected abstract E visitTryParseDateTimeExpression(E operand);

	/**
	 * Receives the converted operand and the precision stored on the node.
	 */
	protected abstract E visitTryParseNumericExpression(E operand, int precision);

	protected abstract E visitUndefinedConstExpression();

	protected abstract E visitConcatExpression(E left, E right);

	protected abstract E visitModuloExpression(E left, E right);

	protected abstract E visitMultiplyExpression(E left, E right);

	protected abstract E visitPlusExpression(E left, E right);

	protected abstract E visitSubtractExpression(E left, E right);

	protected abstract E visitBoolToStringExpression(E operand);

	protected abstract E visitBoolToNumericExpression(E operand);

	protected abstract E visitDateExpression(E operand);

	protected abstract E visitDateTimeToStringExpression(E operand);

	protected abstract E visitNumericToBoolExpression(E operand);

	// Logical expressions

	protected abstract B visitAndExpression(B left, B right);

	protected abstract B visitOrExpression(B left, B right);

	/**
	 * Comparison hooks take E operands and return B, bridging value results into conditions.
	 */
	protected abstract B visitEqExpression(E left, E right);

	protected abstract B visitGtExpression(E left, E right);

	protected abstract B visitLtExpression(E left, E right);

	protected abstract B visitHasTypeKindExpression(E expression, DataTypeKind typeKind);

	/**
	 * The candidate list has the same order as the node's expressions and may be empty.
	 */
	protected abstract B visitInExpression(E testExpression, List<E> expressions);

	protected abstract B visitIsNullExpression(E expression);

	/**
	 * The table names are those stored on the node, forwarded without conversion.
	 */
	protected abstract B visitIsRefToExpression(E expression, Collection<String> refTables);

	protected abstract B visitNotExpression(B expression);

	// Row sources

	protected abstract RS visitDisableSeparators(RS rowSource, Set<UUID> disabledSeparatorIds);

	/**
	 * Takes the converted point expression and the raw target Entity.
	 */
	protected abstract RS visitEntityReferenceByPoint(E referenceExpression, Entity entity);

	/**
	 * Each inner list is one row of converted cells, and the columns list names them in order.
	 */
	protected abstract RS visitFixedData(List<String> columns, List<List<E>> data);

	protected abstract RS visitFromEntityReference(Entity entity);

	/**
	 * The join type comes from the node; left and right are converted sources and the condition is
	 * already a B.
	 */
	protected abstract RS visitJoinRowSource(JoinRowSource.JoinType joinType, RS left, RS right, B condition);

	protected abstract RS visitNamedRowSource(String name, RS rowSource);

	/**
	 * The three lists share one index per column, so the entry at position i in each list
	 * describes the i-th column name.
	 */
	protected abstract RS visitNamedRowSourceReference(String name, List<String> columns, List<DataTypeList> columnTypes, List<Boolean> nullable);

	protected abstract RS visitMultiRowSource(List<RS> rowSources);

	/**
	 * Receives the Q result built by visit(Query) for the embedded query.
	 */
	protected abstract RS visitQueryRowSource(Q query);

	// Query

	protected abstract Q visitQuery(List<VisitedQueryColumn<E>> columns, RS from, @Nullable B where, List<E> groupBy, @Nullable B having);

	/**
	 * Pairs a dimension's converted expression with its skip-if-null flag. It is built only by the
	 * DimensionsHashExpression branch and cannot change after construction.
	 */
	protected static class VisitedDimensionHashInfo<E> {

		private final E visitedDimensionExpression;
		private final boolean skipIfNull;

		/**
		 * Neither argument is checked, so a subclass whose visits return null can store null here.
		 */
		public VisitedDimensionHashInfo(E visitedDimensionExpression, boolean skipIfNull) {
			this.visitedDimensionExpression = visitedDimensionExpression;
			this.skipIfNull = skipIfNull;
		}

		public E getVisitedDimensionExpression() {
			return visitedDimensionExpression;
		}

		public boolean isSkipIfNull() {
			return skipIfNull;
		}
	}

	/**
	 * Pairs a query column's name with its converted expression and cannot change after
	 * construction. Only the name is required to be non-null.
	 */
	protected static class VisitedQueryColumn<E> {
		private final String name;
		private final E visitedExpression;

		public VisitedQueryColumn(String name, E visitedExpression) {
			// Guava's checkNotNull throws NullPointerException with this message when the name is
			// null; the visited expression is stored without a check.
			Preconditions.checkNotNull(name, "name must not be null");
			this.name = name;
			this.visitedExpression = visitedExpression;
		}

		public String getName() {
			return name;
		}

		public E getVisitedExpression() {
			return visitedExpression;
		}
	}
}
