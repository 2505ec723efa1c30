/*
 * Inlines temporary columns of intra-table transfers. For each table whose only transfer is
 * intra-table, each temporary column that the transfer computes and that passes
 * UsedTablesCollector.checkUsedTables is removed from the transfer and the table, and its
 * expression is kept. If any index still projects such a column, the build fails. Otherwise
 * ColumnReplacer rewrites all SQL in the space, so each reference to such a column becomes its
 * expression, bound to the table reference at the place of use.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.internal.migrationbuilder.IDbSpaceOptimizer;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbColumnExpression;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialCloneSqlVisitor;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Заменяет временные колонки внутритабличных перемещений их выражениями и удаляет эти колонки.
 */
public class ReduceTemporaryColumnsForIntraTableTransfersOptimizer implements IDbSpaceOptimizer {

	@Override
	public void optimize(IDbSpace dbSpace) {
		// Maps each removed temporary column to the expression that computed it. It is filled for
		// all tables before any SQL is rewritten.
		Map<IDbColumn, SqlExpression> columnToReduce = Maps.newHashMap();
		for (IDbTable dbTable : dbSpace.getTables()) {
			Collection<IDbTransfer> transfers = dbSpace.getTransfers(dbTable);
			// Tables with several transfers are skipped, since there would be more than one
			// expression for the same column.
			if (transfers.size() == 1) {
				IDbTransfer dbTransfer = Iterables.getOnlyElement(transfers);
				if (dbTransfer.isIntraTable()) {
					// Collected into a list first, so removing columns below does not change a
					// collection that is still being streamed.
					List<IDbColumn> columnFromTableToReduce = dbTable.getColumns().stream()
							.filter(IDbObject::isTemporary)
							.filter(dbTransfer::hasSqlExpression)
							.filter(column -> UsedTablesCollector.checkUsedTables(dbTransfer.getColumnExpression(column), dbTable))
							.collect(Collectors.toList());

					for (IDbColumn dbColumn : columnFromTableToReduce) {
						// The expression is stored before removeColumn is called on the transfer.
						columnToReduce.put(dbColumn, dbTransfer.getColumnExpression(dbColumn));
						dbTransfer.removeColumn(dbColumn);
						dbTable.removeColumn(dbColumn);
					}
				}
			}
		}

		// Indexes are scanned for the removed columns before any rewriting. A match stops the
		// whole optimization with a message listing every such index, joined by ", ".
		List<IDbIndex> indexesWithReducedColumns = indexesWithColumns(dbSpace, columnToReduce.keySet());

		if (!indexesWithReducedColumns.isEmpty()) {
			throw new MigrationBuilderException(IMessagesList.Messages.indexes_contain_temporary_columns(Joiner.on(", ").join(indexesWithReducedColumns)));
		}

		dbSpace.processSql(new ColumnReplacer(columnToReduce));
	}

	/**
	 * Scans every projection of every index of every table. An index is listed once even when
	 * several of its columns match; for example, an index over two removed columns appears a
	 * single time.
	 */
	private List<IDbIndex> indexesWithColumns(IDbSpace dbSpace, Set<IDbColumn> columns) {
		List<IDbIndex> result = Lists.newArrayList();
		for (IDbTable dbTable : dbSpace.getTables()) {
			for (IDbIndex dbIndex : dbTable.getIndexes()) {
				for (IDbIndexProjection projection : dbIndex.getProjections()) {
					for (IDbColumn dbColumn : projection.getColumns()) {
						if (columns.contains(dbColumn) && !result.contains(dbIndex)) {
							result.add(dbIndex);
						}
					}
				}
			}
		}
		return result;
	}

	private static class ColumnReplacer extends SpecialCloneSqlVisitor {

		private final Map<IDbColumn, SqlExpression> columnToReplace;

		private ColumnReplacer(Map<IDbColumn, SqlExpression> columnToReplace) {
			this.columnToReplace = columnToReplace;
		}

		@Override
		protected SqlExpression visitDbColumnExpression(TableSource visitedTableReference, IDbColumn dbColumn) {
			if (columnToReplace.containsKey(dbColumn)) {
				// The stored expression was written against the transfer's own table reference.
				// TableReferenceReplacer clones it with that reference swapped for the one at the
				// place of use. A new replacer is made for each use, because its flag permits only
				// one table reference per expression.
				return new TableReferenceReplacer((DbTableReference) visitedTableReference)
						.visit(columnToReplace.get(dbColumn));
			} else {
				// All other column references are rebuilt unchanged on the same table reference.
				return new DbColumnExpression((DbTableReference) visitedTableReference, dbColumn);
			}
		}
	}

	private static class TableReferenceReplacer extends SpecialCloneSqlVisitor {

		private final DbTableReference replaceTo;
		/**
		 * Set once the first table reference has been swapped. Any further reference in the same
		 * expression is then rejected, even one to the same table.
		 */
		private boolean replaced = false;

		TableReferenceReplacer(DbTableReference replaceTo) {
			this.replaceTo = replaceTo;
		}

		@Override
		protected SqlExpression visitDbColumnExpression(TableSource visitedTableReference, IDbColumn dbColumn) {
			// Column references are rebuilt on the table reference passed in.
			return new DbColumnExpression((DbTableReference) visitedTableReference, dbColumn);
		}

		@Override
		protected TableSource visitDbTableReference(IDbTable dbTable) {
			// Any table other than the target's is rejected. For example, an expression that reads
			// columns of tables A and B fails when the visit reaches B.
			if (!replaceTo.getDbTable().equals(dbTable)) {
				throw new MigrationBuilderException(IMessagesList.Messages
						.temporary_column_expression_contains_reference_to_another_table(dbTable));
			}
			if (replaced) {
				throw new MigrationBuilderException(IMessagesList.Messages
						.temporary_column_expression_contains_different_references_to_table(dbTable));
			}
			replaced = true;
			return replaceTo;
		}
	}
}
