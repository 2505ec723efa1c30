/*
 * Removes intra-table transfers that carry no columns from the db space. An empty transfer of any
 * other kind stops the build with a MigrationBuilderException that names its target table.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.internal.migrationbuilder.IDbSpaceOptimizer;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Удаляет transfer'ы без колонок.
 */
public class EmptyDbTransfersOptimizer implements IDbSpaceOptimizer {

	@Override
	public void optimize(IDbSpace dbSpace) {
		// Empty transfers are gathered first and removed only after the loop. If the exception is
		// thrown, nothing has been removed yet.
		List<IDbTransfer> emptyTransfers = Lists.newArrayList();
		for (IDbTransfer dbTransfer : dbSpace.getTransfers()) {
			if (dbTransfer.getColumns().isEmpty()) {
				if (!dbTransfer.isIntraTable()) {
					throw new MigrationBuilderException(IMessagesList.Messages.transfer_for_table_has_no_columns(dbTransfer.getTargetTable()));
				}
				emptyTransfers.add(dbTransfer);
			}
		}
		emptyTransfers.stream().forEach(dbSpace::remove);
	}
}
