// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/** A predicate of the model (a separate root from {@link Expression}). Value equality. */
public abstract class BooleanExpression implements Serializable {
	BooleanExpression() {
	}

	/** Children and values that identify the predicate (for equals/hashCode/toString). */
	abstract Object[] components();

	@Override
	public final boolean equals(Object o) {
		return this == o || o != null && o.getClass() == getClass()
			&& Arrays.deepEquals(components(), ((BooleanExpression)o).components());
	}

	@Override
	public final int hashCode() { return Objects.hash(getClass(), Arrays.deepHashCode(components())); }

	@Override
	public String toString() {
		String s = Arrays.deepToString(components());
		return getClass().getSimpleName() + "(" + s.substring(1, s.length() - 1) + ")";
	}
}
