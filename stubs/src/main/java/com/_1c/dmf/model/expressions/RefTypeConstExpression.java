// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

/** The "ref table" part of a reference as a constant; its type is REF ANY. */
public final class RefTypeConstExpression extends ConstExpression {
	private final String referenceName;

	public RefTypeConstExpression(String referenceName) {
		super(one(DataType.refAny()), false);
		this.referenceName = Preconditions.checkNotNull(referenceName, "referenceName must not be null");
	}

	/** The ref table name. */
	public String getReferenceName() { return referenceName; }

	@Override
	Object[] components() { return new Object[] {referenceName}; }
}
