// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataTypeList;

/** The NULL value of the given types. */
public final class NullConstExpression extends ConstExpression {
	public NullConstExpression(DataTypeList types) { super(types, true); }

	@Override
	Object[] components() { return new Object[] {getTypes()}; }
}
