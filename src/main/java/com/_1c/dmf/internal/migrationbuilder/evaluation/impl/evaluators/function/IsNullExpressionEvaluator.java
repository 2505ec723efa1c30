/*
 * Turns an is-null expression into a row predicate. The operand's types go through the injected
 * data type mapper to pick a column kind, the operand is evaluated for that kind through the
 * context, and the predicate checks each row's value for null.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.IsNullExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.inject.Inject;

public class IsNullExpressionEvaluator
	implements IBooleanExpressionEvaluator<IsNullExpression, Predicate<IRow>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Inject
    private IDataTypeMapper dataTypeMapper;

    @Override
    public Class<IsNullExpression> evaluableType() {
	return IsNullExpression.class;
    }

    @Override
    public Predicate<IRow> evaluate(IsNullExpression expression,
	    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
	// Maps the operand's declared types to column kinds; only the first mapped kind is used below,
	// so an empty list makes get(0) throw.
	List<DataTypeColumnKind> types = dataTypeMapper.getTypesMapping(expression.getExpression().getTypes());
	Function<IRow, Object> operand = context.evaluate(types.get(0), expression.getExpression());
	// The operand function is built once here, and the predicate applies it per row and compares
	// the result by reference with null.
	return (Predicate<IRow> & Serializable) row -> operand.apply(row) == null;
    }

}
