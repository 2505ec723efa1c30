// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.rowsources.RowSourceWithColumns;
import com.google.common.base.Preconditions;

/** A column of a row source with named columns; types and nullability of that column. */
public final class ColumnExpression extends Expression {
	private final RowSourceWithColumns rowSource;
	private final String columnName;

	public ColumnExpression(RowSourceWithColumns rowSource, String columnName) {
		super(columnTypes(rowSource, columnName), rowSource.isNullable(columnName));
		this.rowSource = rowSource;
		this.columnName = columnName;
	}

	public RowSourceWithColumns getRowSource() { return rowSource; }
	public String getColumnName() { return columnName; }

	@Override
	Object[] components() { return new Object[] {rowSource, columnName}; }

	private static DataTypeList columnTypes(RowSourceWithColumns rowSource, String columnName) {
		Preconditions.checkArgument(Preconditions.checkNotNull(rowSource, "rowSource must not be null").getColumns()
			.contains(columnName), "no column %s in %s", columnName, rowSource);
		return rowSource.getColumnTypes(columnName);
	}
}
