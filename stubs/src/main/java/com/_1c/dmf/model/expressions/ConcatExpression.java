// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com.google.common.base.Preconditions;

/** Concatenation of two strings; the result length is the sum of the lengths (0 = unlimited). */
public final class ConcatExpression extends BinaryExpression {
	public ConcatExpression(Expression left, Expression right) { super(left, right, concatTypes(left, right)); }

	private static DataTypeList concatTypes(Expression left, Expression right) {
		DataType l = left.getTypes().getSingleType();
		DataType r = right.getTypes().getSingleType();
		Preconditions.checkArgument(l.getKind() == DataTypeKind.STRING && r.getKind() == DataTypeKind.STRING,
			"operands must be strings: %s, %s", l, r);
		return one(DataType.string(l.getLength() == 0 || r.getLength() == 0 ? 0 : l.getLength() + r.getLength(), true));
	}
}
