/*
 * Adapts the shared dimensions-hash evaluator to MS SQL. It passes bigint as the type to the base
 * constructor. It also overrides three pieces: how a reference code becomes an integer, how a cpp
 * long is read from bytes of a binary value, and how a value is narrowed by cppInt.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql;

import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.Constants;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.DimensionsHashExpressionEvaluator;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;
import com.google.inject.Inject;

import java.util.stream.Stream;

/**
 * Вычисляет выражение {@link DimensionsHashExpression}.
 */
public class MsSqlDimensionsHashExpressionEvaluator extends DimensionsHashExpressionEvaluator
{

	@Inject
	public MsSqlDimensionsHashExpressionEvaluator(ISqlConstantGenerator constantGenerator)
	{
		super(MsSqlTypes.bigInteger(), constantGenerator);
	}

	@Override
	protected SqlExpression refCodeAsInt(SqlExpression refCode)
	{
		// On MS SQL the reference code is used unchanged.
		return refCode;
	}

	@Override
	protected SqlExpression cppIntFromBinary(SqlExpression binary, int startByte)
	{
		// Takes SIZE_OF_CPP_LONG single bytes in reverse order, from startByte + SIZE_OF_CPP_LONG
		// down to startByte + 1, and joins them. The bigint cast then reads the reversed bytes
		// most significant first.
		SqlExpression[] bytes = new SqlExpression[Constants.SIZE_OF_CPP_LONG];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = SqlExpressions.substring(binary, startByte + Constants.SIZE_OF_CPP_LONG - i, 1);
		}
		return SqlExpressions.cast(Stream.of(bytes)
				.reduce(SqlExpressions::plus).get(), MsSqlTypes.bigInteger());
	}

	@Override
	public SqlExpression cppInt(SqlExpression expression)
	{
		// Goes through binary of SIZE_OF_CPP_LONG bytes before int, so the value is cut to its
		// low-order bytes rather than range-checked as a plain bigint-to-int cast would be.
		return SqlExpressions.cast(SqlExpressions.cast(expression, MsSqlTypes.binary(Constants.SIZE_OF_CPP_LONG)), MsSqlTypes.integer());
	}

}
