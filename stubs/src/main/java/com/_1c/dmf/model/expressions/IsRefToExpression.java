// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/** The reference value points into one of the given ref tables. */
public final class IsRefToExpression extends BooleanExpression {
	private final Expression expression;
	private final ImmutableSet<String> refTables;

	public IsRefToExpression(Expression expression, Set<String> refTables) {
		this.expression = Preconditions.checkNotNull(expression, "expression must not be null");
		this.refTables = ImmutableSet.copyOf(refTables);
		Preconditions.checkArgument(!this.refTables.isEmpty(), "refTables must not be empty");
	}

	public Expression getExpression() { return expression; }

	/** Ref table names. */
	public Set<String> getRefTables() { return refTables; }

	@Override
	Object[] components() { return new Object[] {expression, refTables}; }
}
