// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** A new random UUID as binary(16). */
public final class CreateUUIDExpression extends Expression {
	public CreateUUIDExpression() { super(one(DataType.binary(16)), false); }

	@Override
	Object[] components() { return new Object[0]; }
}
