/*
 * Fits a string expression to a target length and varying flag on MS SQL. It reads the source's
 * current string length and varying flag from its model types. It then evaluates the source
 * through the context and applies truncation, a fixed-length cast or a right trim as needed.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.FixedLengthStringType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.AdjustStringExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

import java.util.function.Function;

/**
 * Вычисляет выражение {@link AdjustStringExpression}.
 */
public class AdjustStringExpressionEvaluator implements
		IExpressionEvaluator<AdjustStringExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>
{

	/**
	 * Builds the SQL fixed-length string type for a given length; it comes from the binding marked
	 * FixedLengthStringType.
	 */
	private final Function<Integer, SqlType> fixedLengthStringType;

	@Inject
	public AdjustStringExpressionEvaluator(@FixedLengthStringType Function<Integer, SqlType> fixedLengthStringType)
	{
		this.fixedLengthStringType = fixedLengthStringType;
	}

	@Override
	public Class<AdjustStringExpression> evaluableType()
	{
		return AdjustStringExpression.class;
	}

	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, AdjustStringExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context)
	{
		// A length of 0 acts as unbounded below: a target of 0 never truncates, while a source of
		// 0 is always truncated to a nonzero target.
		int oldLength = expression.getStringExpression().getTypes().getType(DataTypeKind.STRING).getLength();
		boolean oldVarying = expression.getStringExpression().getTypes().getType(DataTypeKind.STRING).isVarying();
		SqlExpression result = context.evaluate(expression.getStringExpression());

		// Truncation happens only when the source may be longer than the target. Source 100 with
		// target 10 gives SUBSTRING(s, 1, 10), while source 5 with target 10 is left as is.
		if (expression.getLength() != 0 && (oldLength > expression.getLength() || oldLength == 0))
		{
			result = SqlExpressions.substring(result, SqlExpressions.constant(1),
					SqlExpressions.constant(expression.getLength()));
		}
		// A fixed target needs a cast unless the source is already fixed at that length. Varying
		// 10 to fixed 10 is cast; fixed 10 to fixed 10 is not.
		if (!expression.isVarying() && (oldVarying || oldLength != expression.getLength()))
		{
			result = SqlExpressions.cast(result, fixedLengthStringType.apply(expression.getLength()));
		}

		// A varying target drops trailing spaces, for example padding from a fixed-length source.
		if (expression.isVarying())
		{
			result = SqlExpressions.rightTrim(result);
		}

		return result;
	}
}
