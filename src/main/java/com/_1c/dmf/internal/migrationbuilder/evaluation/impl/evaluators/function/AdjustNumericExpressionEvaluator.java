/*
 * Builds a per-row function that fits the value of a numeric expression to a target length and
 * precision. It evaluates the inner numeric expression through the context. It then chains up to
 * three BigDecimal steps, chosen once at build time, that run in this order: rounding to the new
 * scale, replacing negatives with zero, and capping the magnitude at the largest value the target
 * digits allow. For a nullable expression a null operand yields null, and the steps are skipped.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import static com._1c.dmf.internal.migrationbuilder.Functions.castResult;
import static com._1c.dmf.internal.migrationbuilder.Functions.compose;
import static com.google.common.base.Strings.repeat;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.expressions.AdjustNumericExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.function.Function;
import java.util.function.Predicate;

public class AdjustNumericExpressionEvaluator
		implements IExpressionEvaluator<AdjustNumericExpression, Function<IRow, Object>, //
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Class<AdjustNumericExpression> evaluableType() {
		return AdjustNumericExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, AdjustNumericExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

		int length = expression.getLength();
		int precision = expression.getPrecision();
		DataType expressionType = expression.getNumericExpression().getTypes().getSingleType();

		// The integer digit count is length minus precision, so length 5 and precision 2 leave 3
		// integer digits.
		int newIntPart = integerPart(length, precision);
		int oldIntPart = integerPart(expressionType.getLength(), expressionType.getPrecision());

		Function<IRow, BigDecimal> operand = castResult(context.evaluate(expression.getNumericExpression()));

		Function<BigDecimal, BigDecimal> adjust = (Function<BigDecimal, BigDecimal> & Serializable) n -> n;
		// For length 5 and precision 2 this is 999.99, the largest magnitude the target can hold.
		BigDecimal max = new BigDecimal(repeat("9", newIntPart) + "." + //$NON-NLS-1$
				repeat("9", expression.getPrecision())); //$NON-NLS-1$

		// Rounding is added only when the scale shrinks, and it uses half-up rounding: 1.235 at
		// precision 2 becomes 1.24.
		if (expression.getPrecision() < expressionType.getPrecision()) {
			adjust = compose(adjust,
					(Function<BigDecimal, BigDecimal> & Serializable) n -> n.setScale(precision, BigDecimal.ROUND_HALF_UP));
		}

		// For a positive-only target, a negative value such as -3.5 becomes zero.
		if (expression.isPositive()) {
			adjust = compose(adjust,
					(Function<BigDecimal, BigDecimal> & Serializable) n -> n.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : n);
		}

		// The cap also applies when only the precision shrinks, because rounding can carry into a
		// new integer digit. With max 999.99, 999.996 rounds to 1000.00 and is then capped to
		// 999.99. The sign is kept, so -1234.5 becomes -999.99.
		if (newIntPart < oldIntPart || expression.getPrecision() < expressionType.getPrecision()) {
			adjust = compose(adjust, (Function<BigDecimal, BigDecimal> & Serializable) n ->
				(n.abs().compareTo(max)) > 0
					? max.multiply(new BigDecimal(n.signum()))
					: n);
		}

		// The lambda below needs an effectively final copy of the chain that was built up.
		Function<BigDecimal, BigDecimal> finalFunc = adjust;
		// Only the nullable branch checks for null before it applies the chain. The other branch
		// composes the operand with the chain directly.
		return expression.isNullable()
				? (Function<IRow, Object> & Serializable) row -> {
					BigDecimal num = operand.apply(row);
					return num != null ? finalFunc.apply(num) : null;
				}
				: castResult(compose(operand, finalFunc));
	}

	private int integerPart(int length, int precision) {
		return length - precision;
	}

}
