// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

/** Keeps only the values of the given type kinds; values of other kinds become NULL. */
public final class ReduceToTypesExpression extends Expression {
	private final Expression operand;
	private final Set<DataTypeKind> typeKinds;

	public ReduceToTypesExpression(Expression operand, Set<DataTypeKind> typeKinds) {
		super(reducedTypes(operand, typeKinds), true);
		this.operand = operand;
		this.typeKinds = Sets.immutableEnumSet(typeKinds);
	}

	public Expression getOperand() { return operand; }
	public Set<DataTypeKind> getTypeKinds() { return typeKinds; }

	@Override
	Object[] components() { return new Object[] {operand, typeKinds}; }

	private static DataTypeList reducedTypes(Expression operand, Set<DataTypeKind> typeKinds) {
		Preconditions.checkNotNull(operand, "operand must not be null");
		DataType[] kept = operand.getTypes().stream().filter(t -> typeKinds.contains(t.getKind())).toArray(DataType[]::new);
		Preconditions.checkArgument(kept.length > 0, "%s has none of the types %s", operand, typeKinds);
		return DataTypeList.typeList(kept);
	}
}
