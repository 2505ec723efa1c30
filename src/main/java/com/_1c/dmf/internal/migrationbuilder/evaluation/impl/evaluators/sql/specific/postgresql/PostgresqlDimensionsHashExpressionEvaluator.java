/*
 * Supplies PostgreSQL integer arithmetic for the shared dimensions hash evaluator, which is
 * constructed with bigint as its working type. Binary values become integers by reading single
 * bytes with get_byte, shifting each byte to its place and adding the results. refCodeAsInt reads
 * from offset 0 with the isBigEndian flag off, and the inherited hook reads from a given offset
 * with the flag on.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.postgresql;

import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.Constants;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.DimensionsHashExpressionEvaluator;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.types.postgresql.PostgresqlTypes;
import com.google.inject.Inject;

import java.util.stream.Stream;

public class PostgresqlDimensionsHashExpressionEvaluator extends DimensionsHashExpressionEvaluator {

	private static final int BITS_IN_BYTE = Byte.SIZE;

	@Inject
	public PostgresqlDimensionsHashExpressionEvaluator(ISqlConstantGenerator constantGenerator) {
		super(PostgresqlTypes.bigInteger(), constantGenerator);
	}

	@Override
	protected SqlExpression refCodeAsInt(SqlExpression refCode) {
		return cppIntFromBinary(refCode, 0, false);
	}

	@Override
	protected SqlExpression cppIntFromBinary(SqlExpression binary, int startByte) {
		return cppIntFromBinary(binary, startByte, true);
	}

	private SqlExpression cppIntFromBinary(
			SqlExpression binary, int startByte, boolean isBigEndian) {
		// Holds one SQL term for each of the Constants.SIZE_OF_CPP_LONG bytes read from startByte
		// onward.
		SqlExpression[] bytes = new SqlExpression[Constants.SIZE_OF_CPP_LONG];

		for (int i = 0; i < bytes.length; i++) {
			// извлекаем байт, отсчитывая от конца
			bytes[i] = SqlExpressions.sqlFunction("get_byte", binary,
					SqlExpressions.constant(startByte + bytes.length - (i + 1)));

			// сдвиг байта на его позицию в числе; какие байты сдвигаются сильнее, зависит от порядка байт
			int shift = (isBigEndian ? (bytes.length - (i + 1)) : i) * BITS_IN_BYTE;
			// For i = 0 the last byte is read; with isBigEndian it gets the largest shift, (length
			// − 1) × 8 bits, and otherwise none.
			if (shift > 0) {
				bytes[i] = SqlExpressions.leftShift(bytes[i], SqlExpressions.constant(shift));
			}
		}

		// Each byte lies in 0 to 255 and the shifts are distinct multiples of 8, so adding the
		// terms sets disjoint bits; the sum is then cast to bigint.
		return SqlExpressions.cast(
				Stream.of(bytes).reduce(SqlExpressions::plus).get(),
				PostgresqlTypes.bigInteger());
	}

	@Override
	public SqlExpression cppInt(SqlExpression expression) {
		// приведение к int4 через bit(32), чтобы получить 32-битное целое со знаком
		return SqlExpressions.cast(
				SqlExpressions.cast(expression, PostgresqlTypes.bit(32)),
				PostgresqlTypes.int4());
	}

}
