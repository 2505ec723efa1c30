// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataTypeList;
import com.google.common.base.Preconditions;

/** Widens a value to the given (larger) type list. */
public final class ExtendToTypesExpression extends Expression {
	private final Expression expression;

	public ExtendToTypesExpression(Expression expression, DataTypeList types) {
		super(types, Preconditions.checkNotNull(expression, "expression must not be null").isNullable());
		this.expression = expression;
	}

	public Expression getExpression() { return expression; }

	@Override
	Object[] components() { return new Object[] {expression, getTypes()}; }
}
