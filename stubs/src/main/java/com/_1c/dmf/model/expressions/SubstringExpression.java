// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** Up to {@code length} characters of a string from the 0-based {@code startPosition}. */
public final class SubstringExpression extends Expression {
	private final Expression expression;
	private final int startPosition;
	private final int length;

	public SubstringExpression(Expression expression, int startPosition, int length) {
		super(one(DataType.string(length, true)), Preconditions.checkNotNull(expression, "expression must not be null").isNullable());
		Preconditions.checkArgument(startPosition >= 0 && length > 0, "bad substring %s, %s", startPosition, length);
		this.expression = expression;
		this.startPosition = startPosition;
		this.length = length;
	}

	public Expression getExpression() { return expression; }

	/** 0-based. */
	public int getStartPosition() { return startPosition; }
	public int getLength() { return length; }

	@Override
	Object[] components() { return new Object[] {expression, startPosition, length}; }
}
