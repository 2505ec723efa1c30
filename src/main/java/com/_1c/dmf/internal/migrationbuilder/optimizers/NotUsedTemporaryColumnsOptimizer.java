/*
 * Deletes temporary columns that no SQL in the db space refers to. TemporaryColumnsCollector first
 * walks every transfer's row source, optional SQL row source, optional filter and column
 * expressions, plus every control's source, and records each temporary column referenced. Then
 * each table's unreferenced temporary columns are removed, first from that table's transfers and
 * then from the table. Collection must finish before removal starts, because the collected set is
 * the only test of use.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.internal.migrationbuilder.IDbSpaceOptimizer;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbControl;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialSqlAggregator;
import com._1c.dmf.sourceframework.visitor.SqlSourceAggregator;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Удаляет неиспользуемые временные поля.
 */
public class NotUsedTemporaryColumnsOptimizer implements IDbSpaceOptimizer {

	@Override
	public void optimize(IDbSpace dbSpace) {
		TemporaryColumnsCollector collector = new TemporaryColumnsCollector();
		dbSpace.getTransfers().forEach(collector::collectFromDbTransfer);
		dbSpace.getControls().forEach(collector::collectFromDbControl);

		for (IDbTable dbTable : dbSpace.getTables()) {
			// The candidates are copied into a list, so the table's columns are not changed while
			// the stream reads them.
			List<IDbColumn> columnsToRemove = dbTable.getColumns().stream()
					.filter(column -> column.isTemporary() && !collector.usedTemporaryColumns.contains(column))
					.collect(Collectors.toList());
			for (IDbColumn dbColumn : columnsToRemove) {
				// A column is dropped from every transfer of its table before it leaves the table,
				// so no transfer keeps a column the table no longer has.
				for (IDbTransfer dbTransfer : dbSpace.getTransfers(dbTable)) {
					if (dbTransfer.getColumns().contains(dbColumn)) {
						dbTransfer.removeColumn(dbColumn);
					}
				}
				dbTable.removeColumn(dbColumn);
			}
		}

		// удаляем так же все временные колонки у таблиц, которые не используются в Database Transfers и Controls
		dbSpace.getTables().forEach(table ->
				table.getColumns().stream()
						.filter(IDbObject::isTemporary)
						.filter(column -> !collector.usedTemporaryColumns.contains(column))
						.forEach(table::removeColumn)
		);
	}

	private class TemporaryColumnsCollector {

		/**
		 * Holds every temporary column seen in any visited expression. Repeated references add
		 * only one entry, because it is a set.
		 */
		private Set<IDbColumn> usedTemporaryColumns = Sets.newConcurrentHashSet();

		private SpecialSqlAggregator<Void> collector;

		protected TemporaryColumnsCollector() {
			// An aggregator that yields only null. It is used for the side effect in
			// visitDbColumnExpression, so the merge step also returns null.
			collector = new SpecialSqlAggregator<Void>(null, (first, second) -> null) {
				@Override
				protected Void visitDbColumnExpression(Void visitedTableReference, IDbColumn dbColumn) {
					if (dbColumn.isTemporary()) {
						usedTemporaryColumns.add(dbColumn);
					}
					return null;
				}
			};
		}

		public void collectFromDbTransfer(IDbTransfer dbTransfer) {
			// SqlSourceAggregator runs the same column visitor over the row source. The SQL row
			// source and the filter are visited only when present.
			new SqlSourceAggregator(collector).visit(dbTransfer.getRowSource());
			if (dbTransfer.hasSqlRowSource()) {
				collector.visit(dbTransfer.getSqlRowSource());
			}
			if (dbTransfer.hasFilterSqlExpression()) {
				collector.visit(dbTransfer.getFilterExpression());
			}
			// Only columns that the transfer computes with an SQL expression can add references.
			dbTransfer.getColumns().stream()
					.filter(dbTransfer::hasSqlExpression)
					.map(dbTransfer::getColumnExpression)
					.forEach(collector::visit);
		}

		public void collectFromDbControl(IDbControl dbControl) {
			// Controls contribute only the columns referenced in their source.
			new SqlSourceAggregator(collector).visit(dbControl.getControlSource());
		}
	}
}
