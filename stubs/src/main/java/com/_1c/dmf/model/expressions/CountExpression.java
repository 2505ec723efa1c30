// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.NumericIntType;

/** COUNT(*) of the rows of a group (integer). */
public final class CountExpression extends Expression {
	public CountExpression() { super(one(DataType.integer(NumericIntType.INTEGER)), false); }

	@Override
	Object[] components() { return new Object[0]; }
}
