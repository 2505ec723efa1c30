// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Function;

/** A Java function applied to the argument values (function evaluation only; the function compares by identity). */
public final class FunctionExpression extends Expression {
	private final ImmutableList<Expression> arguments;
	private final Function<Object[], Object> function;

	/** {@code function} should be Serializable. */
	public FunctionExpression(List<Expression> arguments, Function<Object[], Object> function, DataType resultType,
			boolean nullable) {
		super(one(resultType), nullable);
		this.arguments = ImmutableList.copyOf(arguments);
		this.function = Preconditions.checkNotNull(function, "function must not be null");
	}

	public List<Expression> getArguments() { return arguments; }
	public Function<Object[], Object> getFunction() { return function; }

	@Override
	Object[] components() { return new Object[] {arguments, function}; }
}
