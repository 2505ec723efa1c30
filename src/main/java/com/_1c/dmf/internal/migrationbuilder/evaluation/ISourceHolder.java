/*
 * Wraps a row source and produces, in target form E, the value of a column of a row or the value
 * of a separator. It also builds sub-sources of type SS and reports which row sources it owns.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface ISourceHolder<E, SS> {

	<T extends DataTypeColumnInfo> E createFromRow(RowSource rowSource, T columnInfo);

	SubSourceResult<E, SS> createSubSource(RowSource rowSource, Map<String, Expression> subSourceExpressions);

	/**
	 * Tells whether the given row source belongs to this holder.
	 */
	boolean isOwnerOf(RowSource rowSource);

	List<SeparatorColumnInfo> getSeparatorList();

	E getSourceSeparator(DataTypeColumnKind dataTypeColumnKind, UUID separatorId);
}
