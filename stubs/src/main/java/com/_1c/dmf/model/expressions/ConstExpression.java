// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataTypeList;

/** Base of the constant expressions. */
public abstract class ConstExpression extends Expression {
	ConstExpression(DataTypeList types, boolean nullable) { super(types, nullable); }
}
