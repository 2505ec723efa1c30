// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.rowsources.RowSourceWithColumns;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

/** A scalar sub-query: the only column of the first row of a row source, NULL when it has no rows. */
public final class ScalarExpression extends Expression {
	private final RowSourceWithColumns rowSource;

	public ScalarExpression(RowSourceWithColumns rowSource) {
		super(onlyColumnTypes(rowSource), true);
		this.rowSource = rowSource;
	}

	public RowSourceWithColumns getRowSource() { return rowSource; }

	@Override
	Object[] components() { return new Object[] {rowSource}; }

	private static DataTypeList onlyColumnTypes(RowSourceWithColumns rowSource) {
		Preconditions.checkNotNull(rowSource, "rowSource must not be null");
		return rowSource.getColumnTypes(Iterables.getOnlyElement(rowSource.getColumns()));
	}
}
