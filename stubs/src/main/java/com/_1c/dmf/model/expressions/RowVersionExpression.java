// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** The row version of the current row. */
public final class RowVersionExpression extends Expression {
	public RowVersionExpression() { super(one(DataType.rowVersion()), false); }

	@Override
	Object[] components() { return new Object[0]; }
}
