// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/** The test value equals one of a non-empty list of values. */
public final class InExpression extends BooleanExpression {
	private final Expression testExpression;
	private final ImmutableList<Expression> expressions;

	public InExpression(Expression testExpression, List<Expression> expressions) {
		this.testExpression = Preconditions.checkNotNull(testExpression, "testExpression must not be null");
		this.expressions = ImmutableList.copyOf(expressions);
		Preconditions.checkArgument(!this.expressions.isEmpty(), "expressions must not be empty");
	}

	public Expression getTestExpression() { return testExpression; }
	public List<Expression> getExpressions() { return expressions; }

	/** The same predicate as Or(Eq(test, e1), Or(Eq(test, e2), ...)). */
	public BooleanExpression toOrEquals() {
		BooleanExpression result = new EqExpression(testExpression, expressions.get(expressions.size() - 1));
		for (int i = expressions.size() - 2; i >= 0; i--)
			result = new OrExpression(new EqExpression(testExpression, expressions.get(i)), result);
		return result;
	}

	@Override
	Object[] components() { return new Object[] {testExpression, expressions}; }
}
