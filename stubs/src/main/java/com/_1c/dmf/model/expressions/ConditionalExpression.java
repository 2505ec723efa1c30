// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com.google.common.base.Preconditions;

/** IF condition THEN a ELSE b; types are the union of both branches. */
public final class ConditionalExpression extends Expression {
	private final BooleanExpression condition;
	private final Expression ifTrueExpression;
	private final Expression ifFalseExpression;

	public ConditionalExpression(BooleanExpression condition, Expression ifTrueExpression, Expression ifFalseExpression) {
		super(union(Preconditions.checkNotNull(ifTrueExpression, "ifTrueExpression must not be null").getTypes(),
			Preconditions.checkNotNull(ifFalseExpression, "ifFalseExpression must not be null").getTypes()),
			ifTrueExpression.isNullable() || ifFalseExpression.isNullable());
		this.condition = Preconditions.checkNotNull(condition, "condition must not be null");
		this.ifTrueExpression = ifTrueExpression;
		this.ifFalseExpression = ifFalseExpression;
	}

	public BooleanExpression getCondition() { return condition; }
	public Expression getIfTrueExpression() { return ifTrueExpression; }
	public Expression getIfFalseExpression() { return ifFalseExpression; }

	@Override
	Object[] components() { return new Object[] {condition, ifTrueExpression, ifFalseExpression}; }
}
