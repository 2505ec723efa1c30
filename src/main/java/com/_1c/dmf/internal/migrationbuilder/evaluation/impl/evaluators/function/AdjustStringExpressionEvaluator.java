/*
 * Builds a per-row function that fits the value of a string expression to a target length and to a
 * fixed or varying form. It reads the length and varying flag of the source string type and
 * evaluates the inner expression through the context. It then chains up to three steps:
 * truncation, right-padding with spaces, and trimming of trailing spaces. Each step is wrapped by
 * applyOrDefault with a null default. Padding requires a fixed target and trimming requires a
 * varying one, so at most one of those two steps is added.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import static com._1c.dmf.internal.migrationbuilder.Functions.applyOrDefault;
import static com._1c.dmf.internal.migrationbuilder.Functions.castResult;
import static com._1c.dmf.internal.migrationbuilder.Functions.compose;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.AdjustStringExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.common.base.Strings;
import com.ibm.icu.lang.UCharacter;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class AdjustStringExpressionEvaluator
		implements IExpressionEvaluator<AdjustStringExpression, Function<IRow, Object>, //
		IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

	@Override
	public Class<AdjustStringExpression> evaluableType() {
		return AdjustStringExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, AdjustStringExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {

		int length = expression.getLength();
		int oldLength = expression.getStringExpression().getTypes().getType(DataTypeKind.STRING).getLength();
		boolean oldVarying = expression.getStringExpression().getTypes().getType(DataTypeKind.STRING).isVarying();

		Function<IRow, String> result = castResult(context.evaluate(expression.getStringExpression()));

		// A target length of 0 disables truncation. A source length of 0 forces it. With a source
		// length of 20 and a target of 10, "abcdefghijkl" becomes "abcdefghij".
		if (expression.getLength() != 0 && (oldLength > expression.getLength() || oldLength == 0)) {
			result = compose(result, applyOrDefault(
					(Function<String, String> & Serializable) str -> str.length() > length ? str.substring(0, length) : str, null));
		}

		// Padding runs after truncation, so a fixed target with length 5 turns "ab" into "ab   ".
		if (!expression.isVarying() && (oldVarying || oldLength != expression.getLength())) {
			result = compose(result, applyOrDefault((Function<String, String> & Serializable) s -> Strings.padEnd(s, length, ' '), null));
		}

		if (expression.isVarying()) {
			// trim trailing space characters
			result = compose(result, applyOrDefault((Function<String, String> & Serializable) s -> {
				int i = s.length() - 1;
				// UCharacter.isSpaceChar matches Unicode space separators, so "ab  " becomes "ab".
				// An all-space string leaves i at -1 and yields "".
				while (i >= 0 && UCharacter.isSpaceChar(s.charAt(i))) {
					--i;
				}
				return s.substring(0, i + 1);
			}, null));
		}
		return castResult(result);
	}

}
