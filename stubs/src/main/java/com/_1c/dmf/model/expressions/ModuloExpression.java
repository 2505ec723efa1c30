// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataTypeList;

/** Arithmetic modulo of two numbers; types (a single numeric type) given by the builder. */
public final class ModuloExpression extends BinaryExpression {
	public ModuloExpression(Expression left, Expression right, DataTypeList types) { super(left, right, types); }
}
