/*
 * Supplies a fresh random UUID for each row it is applied to. The row, the part, the context and
 * the expression's contents are all ignored.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.CreateRefIdExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Реализация выражения создания значения поля Ref_ID
 */
public class CreateRefIdExpressionEvaluator implements IExpressionEvaluator<CreateRefIdExpression,
                                                                             Function<IRow, Object>,
                                                                             IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
                                                                                                Function<IRow, IRowSet>>> {

	@Override
	public Class<CreateRefIdExpression> evaluableType() {
		return CreateRefIdExpression.class;
	}

	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, CreateRefIdExpression expression,
			IEvaluationContext<Function<IRow, Object>,
			                   Predicate<IRow>,
			                   Function<IRow, IRowSet>> context) {
		// randomUUID gives a version 4 UUID from a cryptographically strong generator, so applying
		// the function twice to the same row yields two different values. The result is the UUID
		// object itself, unlike the byte array produced for CreateUUIDExpression.
		return (Function<IRow, Object> & Serializable)row -> UUID.randomUUID();
	}

}
