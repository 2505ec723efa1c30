package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.rowsources.EntityReference;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.operators.JoinedTable;

import javax.annotation.Nullable;

/**
 * Creates SQL or function source holders from row sources, entity references and joins of two SQL
 * holders, each with a model mapping.
 */
public interface ISourceHolderFactory {

	/**
	 * The parent holder is nullable; without it the holder is built as a top-level source.
	 */
	ISqlSourceHolder createSqlSourceHolder(RowSource rowSource, IChangesModelMapping mapping,
			@Nullable ISqlSourceHolder parentSource);

	IFunctionSourceHolder createFunctionSourceHolder(RowSource rowSource, IChangesModelMapping mapping,
			@Nullable IFunctionSourceHolder parentSource);

	ISqlSourceHolder createFromEntityReference(EntityReference entityReference, IChangesModelMapping mapping);

	/**
	 * Combines two SQL holders into one under the given join type and condition.
	 */
	ISqlSourceHolder createSqlJoinedSources(JoinedTable.JoinType joinType, ISqlSourceHolder left,
			ISqlSourceHolder right, BooleanExpression condition, IChangesModelMapping mapping);

	/**
	 * Builds a new SQL holder around an existing one with the given mapping.
	 */
	ISqlSourceHolder wrap(ISqlSourceHolder sqlSourceHolder, IChangesModelMapping mapping);

}
