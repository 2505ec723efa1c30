/*
 * Redirects references to temporary columns onto ordinary columns of the same table that get the
 * same expression. For each temporary column, the first transfer of its table with an SQL row
 * source proposes a candidate through candidateToReplace. The candidate is kept only if every
 * transfer of that table gives both columns equal expressions. ColumnReplacer then rewrites all
 * SQL in the space with this mapping. The temporary columns themselves stay in their tables.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.common.Pair;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceOptimizer;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbColumnExpression;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialCloneSqlVisitor;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Заменяет обращения к временным полям на обычные поля с тем же выражением в перемещениях данных.
 */
public class ReduceTemporaryColumnsOptimizer implements IDbSpaceOptimizer {

	@Override
	public void optimize(IDbSpace dbSpace) {
		// Example: temporary column t and ordinary column c are both computed as a + b in every
		// transfer of the table, so t maps to c. If the first SQL-row-source transfer has no
		// expression for t, or no column matches, the Optional is empty and t is left out.
		Map<IDbColumn, IDbColumn>  replacementMap =
				dbSpace
						.getTables().stream()
						.flatMap(dbTable -> dbTable.getColumns().stream()
								.filter(IDbObject::isTemporary)
								.map(tempColumn -> dbSpace.getTransfers(dbTable).stream()
										.filter(IDbTransfer::hasSqlRowSource)
										.findFirst()
										.filter(transfer -> transfer.hasSqlExpression(tempColumn))
										.flatMap(transfer -> candidateToReplace(tempColumn, transfer))
										// кандидат на удаление может быть не одинаковым с другими перемещениями
										.filter(column -> dbSpace.getTransfers(dbTable).stream().allMatch(transfer ->
												transfer.hasSqlExpression(tempColumn)
														&& transfer.hasSqlExpression(column)
														&& transfer.getColumnExpression(tempColumn)
														.equals(transfer.getColumnExpression(column))))
										.map(replaceColumn -> Pair.pair(tempColumn, replaceColumn))
								)
								.filter(Optional::isPresent)
								.map(Optional::get)
						)
						.collect(Collectors.toMap(Pair::getFirst, Pair::getSecond));

		dbSpace.processSql(new ColumnReplacer(replacementMap));
	}

	/**
	 * Returns the first column, in the transfer's column order, that is not tempColumn, is not
	 * temporary, and has an expression equal to tempColumn's under SqlExpression.equals. Returns
	 * an empty Optional if none matches.
	 */
	private Optional<IDbColumn> candidateToReplace(IDbColumn tempColumn, IDbTransfer transfer) {
		SqlExpression tempColumnExpression = transfer.getColumnExpression(tempColumn);

		return transfer.getColumns().stream()
				.filter(column -> column != tempColumn)
				.filter(column -> !column.isTemporary())
				.filter(transfer::hasSqlExpression)
				.filter(column -> transfer.getColumnExpression(column).equals(tempColumnExpression))
				.findFirst();
	}

	private static class ColumnReplacer extends SpecialCloneSqlVisitor {

		private final Map<IDbColumn, IDbColumn> replacementMap;

		private ColumnReplacer(Map<IDbColumn, IDbColumn> replacementMap) {
			this.replacementMap = replacementMap;
		}

		@Override
		protected SqlExpression visitDbColumnExpression(TableSource visitedTableReference, IDbColumn dbColumn) {
			// Mapped columns keep the visited table reference and only the column is swapped.
			// Unmapped columns are cloned by the parent visitor.
			if (replacementMap.containsKey(dbColumn)) {
				return new DbColumnExpression((DbTableReference) visitedTableReference, replacementMap.get(dbColumn));
			} else {
				return super.visitDbColumnExpression(visitedTableReference, dbColumn);
			}
		}
	}
}
