// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataTypeKind;
import com.google.common.base.Preconditions;

/** The value currently has the given type kind. */
public final class HasTypeKindExpression extends BooleanExpression {
	private final Expression expression;
	private final DataTypeKind typeKind;

	public HasTypeKindExpression(Expression expression, DataTypeKind typeKind) {
		this.expression = Preconditions.checkNotNull(expression, "expression must not be null");
		this.typeKind = Preconditions.checkNotNull(typeKind, "typeKind must not be null");
	}

	public Expression getExpression() { return expression; }
	public DataTypeKind getTypeKind() { return typeKind; }

	@Override
	Object[] components() { return new Object[] {expression, typeKind}; }
}
