// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** A numeric hash over the values of several dimensions. */
public final class DimensionsHashExpression extends Expression {
	private final ImmutableList<DimensionHashInfo> dimensions;

	public DimensionsHashExpression(List<DimensionHashInfo> dimensions) {
		super(one(DataType.numeric(10, 0)), false);
		this.dimensions = ImmutableList.copyOf(dimensions);
	}

	public List<DimensionHashInfo> getDimensions() { return dimensions; }

	@Override
	Object[] components() { return dimensions.toArray(); }

	/** One hashed dimension; a NULL value is skipped (leaves the hash unchanged) when {@code skipIfNull}. */
	public static final class DimensionHashInfo implements Serializable {
		private final Expression dimensionExpression;
		private final boolean skipIfNull;

		public DimensionHashInfo(Expression dimensionExpression, boolean skipIfNull) {
			this.dimensionExpression = Preconditions.checkNotNull(dimensionExpression, "dimensionExpression must not be null");
			this.skipIfNull = skipIfNull;
		}

		public Expression getDimensionExpression() { return dimensionExpression; }
		public boolean isSkipIfNull() { return skipIfNull; }

		@Override
		public boolean equals(Object o) {
			return this == o || o instanceof DimensionHashInfo && skipIfNull == ((DimensionHashInfo)o).skipIfNull
				&& dimensionExpression.equals(((DimensionHashInfo)o).dimensionExpression);
		}

		@Override
		public int hashCode() { return Objects.hash(dimensionExpression, skipIfNull); }

		@Override
		public String toString() { return dimensionExpression + (skipIfNull ? " skipIfNull" : ""); }
	}
}
