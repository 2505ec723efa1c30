/*
 * Generates a random UUID per row and returns it as a 16-byte array rather than as a UUID object.
 * The row, part, expression and context are not consulted.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.CreateUUIDExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Реализация выражения создания значения UUID
 */
public class CreateUUIDExpressionEvaluator implements IExpressionEvaluator<CreateUUIDExpression,
                                                                           Function<IRow, Object>,
                                                                           IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
                                                                                              Function<IRow, IRowSet>>> {

	@Override
	public Class<CreateUUIDExpression> evaluableType() {
		return CreateUUIDExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, CreateUUIDExpression expression,
			IEvaluationContext<Function<IRow, Object>,
			                   Predicate<IRow>,
			                   Function<IRow, IRowSet>> context) {
		return (Function<IRow, Object> & Serializable)row -> {
			UUID uuid = UUID.randomUUID();
			// ByteBuffer defaults to big-endian order, so the array holds the 8 most significant
			// bytes first and the 8 least significant bytes after them. For example,
			// 00112233-4455-6677-8899-aabbccddeeff becomes bytes 0x00, 0x11 through 0xff in that
			// order. A capacity of 16 exactly fits the two longs, so array() has no padding.
			return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
		};
	}

}
