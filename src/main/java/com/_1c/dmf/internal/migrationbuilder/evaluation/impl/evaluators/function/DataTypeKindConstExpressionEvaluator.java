/*
 * Wraps a DataTypeKind constant from the expression as a row function that returns that same value
 * for every row.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.DataTypeKindConstExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Реализация константного выражения типа {@link DataTypeKind}
 */
public class DataTypeKindConstExpressionEvaluator implements IExpressionEvaluator<DataTypeKindConstExpression,
                                                                                  Function<IRow, Object>,
                                                                                  IEvaluationContext<Function<IRow, Object>,
                                                                                                     Predicate<IRow>,
                                                                                                     Function<IRow, IRowSet>>> {

	@Override
	public Class<DataTypeKindConstExpression> evaluableType() {
		return DataTypeKindConstExpression.class;
	}

	/**
	 * The kind is read from the expression once, here, rather than inside the lambda. Later rows
	 * therefore never touch the expression, and the lambda captures only the DataTypeKind value,
	 * which travels with it when the lambda is serialized. The part and context are not used, so
	 * the constant looks the same whichever part is requested.
	 */
	@Override
	public Function<IRow, Object> evaluate(DataTypeColumnKind part, DataTypeKindConstExpression expression,
			IEvaluationContext<Function<IRow, Object>, Predicate<IRow>,
			Function<IRow, IRowSet>> context) {
		DataTypeKind typekind = expression.getDataTypeKind();
		return (Function<IRow, Object> & Serializable)row -> typekind;
	}

}
