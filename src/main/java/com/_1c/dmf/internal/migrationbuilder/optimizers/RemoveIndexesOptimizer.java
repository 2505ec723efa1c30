/*
 * Drops the indexes of every non-temporary table that exists only in the given position. Temporary
 * indexes and indexes not present in that position are kept.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.internal.migrationbuilder.IDbSpaceOptimizer;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Удаляет индексы таблиц, присутствующих только в указанном положении БД.
 */
public class RemoveIndexesOptimizer implements IDbSpaceOptimizer {

	/**
	 * Required and checked for null; it selects both the tables and the indexes to drop.
	 */
	private final DbPosition position;

	public RemoveIndexesOptimizer(DbPosition position) {
		Preconditions.checkNotNull(position, "position must not be null");
		this.position = position;
	}

	@Override
	public void optimize(IDbSpace dbSpace) {
		dbSpace
				.getTables().stream()
				.filter(dbTable -> dbTable.presentOnlyIn(position) && !dbTable.isTemporary())
				.forEach(dbTable -> {
					// The indexes to drop are collected into a list first, so the table's indexes
					// are not changed while the stream reads them.
					List<IDbIndex> indexesToDelete = dbTable.getIndexes().stream()
							.filter(dbObject -> dbObject.presentIn(position) && !dbObject.isTemporary())
							.collect(Collectors.toList());
					indexesToDelete.forEach(dbTable::removeIndex);
				});
	}
}
