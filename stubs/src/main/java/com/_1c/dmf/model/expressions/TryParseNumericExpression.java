// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** String to numeric(38, precision); NULL when it does not parse. */
public final class TryParseNumericExpression extends Expression {
	private final Expression operand;
	private final int precision;

	public TryParseNumericExpression(Expression operand, int precision) {
		super(one(DataType.numeric(38, precision)), true);
		this.operand = Preconditions.checkNotNull(operand, "operand must not be null");
		this.precision = precision;
	}

	public Expression getOperand() { return operand; }
	public int getPrecision() { return precision; }

	@Override
	Object[] components() { return new Object[] {operand, precision}; }
}
