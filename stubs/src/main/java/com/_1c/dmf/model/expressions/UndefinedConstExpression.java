// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** The "Undefined" value. */
public final class UndefinedConstExpression extends ConstExpression {
	public UndefinedConstExpression() { super(one(DataType.undefined()), false); }

	@Override
	Object[] components() { return new Object[0]; }
}
