// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/** A reference constant: a reference to one object of one ref table. */
public final class RefConstExpression extends ConstExpression {
	private final RefValue refValue;

	public RefConstExpression(RefValue refValue) {
		super(one(DataType.refOne(Preconditions.checkNotNull(refValue, "refValue must not be null").getRefTableName())), false);
		this.refValue = refValue;
	}

	public RefValue getRefValue() { return refValue; }

	@Override
	Object[] components() { return new Object[] {refValue}; }

	/** Ref table name plus object id. */
	public static final class RefValue implements Serializable {
		private final String refTableName;
		private final UUID refId;

		public RefValue(String refTableName, UUID refId) {
			this.refTableName = Preconditions.checkNotNull(refTableName, "refTableName must not be null");
			this.refId = Preconditions.checkNotNull(refId, "refId must not be null");
		}

		public String getRefTableName() { return refTableName; }
		public UUID getRefId() { return refId; }

		@Override
		public boolean equals(Object o) {
			return this == o || o instanceof RefValue && refTableName.equals(((RefValue)o).refTableName)
				&& refId.equals(((RefValue)o).refId);
		}

		@Override
		public int hashCode() { return Objects.hash(refTableName, refId); }

		@Override
		public String toString() { return refTableName + ":" + refId; }
	}
}
