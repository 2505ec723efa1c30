// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;

/** A new random object id: a reference to a new object of the given ref table. */
public final class CreateRefIdExpression extends Expression {
	public CreateRefIdExpression(String refTableName) { super(one(DataType.refOne(refTableName)), false); }

	@Override
	Object[] components() { return new Object[] {getTypes()}; }
}
