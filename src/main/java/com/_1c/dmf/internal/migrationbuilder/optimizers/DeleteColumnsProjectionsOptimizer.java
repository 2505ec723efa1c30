/*
 * For every non-temporary table that exists only in the given position, deletes that position's
 * projection from each of its non-temporary columns that are present there. The position is fixed
 * at construction and reused on every optimize call.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.internal.migrationbuilder.IDbSpaceOptimizer;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com.google.common.base.Preconditions;

/**
 * Удаляет проекцию колонок из положения source/target
 *
 */
public class DeleteColumnsProjectionsOptimizer implements IDbSpaceOptimizer {

	/**
	 * Required and checked for null; it both selects the tables and names the projection that is
	 * deleted.
	 */
	private final DbPosition position;

	public DeleteColumnsProjectionsOptimizer(DbPosition position) {
		Preconditions.checkNotNull(position, "position must not be null");
		this.position = position;
	}

	@Override
	public void optimize(IDbSpace dbSpace) {
		// Temporary objects are skipped at both levels, so their projections are kept.
		dbSpace.getTables().stream()
				.filter(dbTable -> dbTable.presentOnlyIn(position) && !dbTable.isTemporary())
				.flatMap(dbTable -> dbTable.getColumns().stream())
				.filter(dbObject -> dbObject.presentIn(position) && !dbObject.isTemporary())
				.forEach(dbObject -> dbObject.deleteProjection(position));
	}
}
