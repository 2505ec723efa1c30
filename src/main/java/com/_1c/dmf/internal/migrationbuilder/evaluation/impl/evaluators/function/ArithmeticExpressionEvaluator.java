/*
 * Base class for binary arithmetic evaluators. It picks integer or BigDecimal arithmetic from the
 * single result type of the expression, and subclasses supply the operation through
 * processIntegers or processBigDecimals. Both operands are evaluated through the context. On the
 * decimal path, an operand with an integer type is widened to BigDecimal on each row, so
 * subclasses never see mixed operand types.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import static com._1c.dmf.internal.migrationbuilder.Functions.castResult;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.BinaryExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.function.Function;
import java.util.function.Predicate;

public abstract class ArithmeticExpressionEvaluator<T extends BinaryExpression>
		implements IExpressionEvaluator<T, Function<IRow, Object>, //
				IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, T expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
		// The integer path casts both operand results to Integer and does not check the operands'
		// own types.
		return castResult(expression.getTypes().getSingleType().isInteger()
				? processIntegers(getIntegerFunction(expression.getLeft(), context),
						getIntegerFunction(expression.getRight(), context))
				: processBigDecimals(getBigDecimalFunction(expression.getLeft(), context),
						getBigDecimalFunction(expression.getRight(), context)));
	}

	private Function<IRow, BigDecimal> getBigDecimalFunction(Expression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
		// In a decimal expression such as 3 + 1.5, the operand 3 yields an Integer. It is wrapped
		// as BigDecimal 3 on each row, so processBigDecimals receives two BigDecimal functions.
		if (expression.getTypes().getSingleType().isInteger()) {
			Function<IRow, Integer> integerFunction = getIntegerFunction(expression, context);
			return (Function<IRow, BigDecimal> & Serializable) row -> new BigDecimal(integerFunction.apply(row));
		} else {
			return castResult(context.evaluate(expression));
		}
	}

	private Function<IRow, Integer> getIntegerFunction(Expression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
		return castResult(context.evaluate(expression));
	}

	/**
	 * The subclass receives per-row operand functions and returns the combined per-row function.
	 * It is used when the result type is integer.
	 */
	protected abstract Function<IRow, Integer> processIntegers(Function<IRow, Integer> left,
			Function<IRow, Integer> right);

	/**
	 * This is the decimal counterpart, used for any result type that is not integer.
	 */
	protected abstract Function<IRow, BigDecimal> processBigDecimals(Function<IRow, BigDecimal> left,
			Function<IRow, BigDecimal> right);
}
