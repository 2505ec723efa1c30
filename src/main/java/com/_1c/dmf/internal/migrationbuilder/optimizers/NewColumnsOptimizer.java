/*
 * Turns constant values loaded into target-only columns into column defaults. A table qualifies
 * only if it is present in the target and has exactly one transfer. A qualifying column is
 * target-only, not nullable, has no default yet, and gets an expression from that transfer built
 * only from constants. That expression becomes the column's DEFAULT, and the column is removed
 * from the transfer. One ConstantDetector decides constancy for all tables.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.internal.migrationbuilder.IDbSpaceOptimizer;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialSqlAggregator;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com.google.common.collect.Iterables;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Переводит определения колонок, которые присутствуют только в целевой БД, в DEFAULT значения поля определения
 * колонки, если в параметрах передачи только этой колонки используется константное значение.
 */
public class NewColumnsOptimizer implements IDbSpaceOptimizer {

	@Override
	public void optimize(IDbSpace dbSpace) {
		ConstantDetector constantDetector = new ConstantDetector();
		for (IDbTable table : dbSpace.getTables()) {
			Collection<IDbTransfer> transfers = dbSpace.getTransfers(table);
			// With zero or several transfers there is no single expression to use as a default, so
			// such tables are left unchanged.
			if (table.presentInTarget() && transfers.size() == 1) {
				IDbTransfer dbSqlTransfer = Iterables.getOnlyElement(transfers);
				for (IDbColumn column : table.getColumns()) {
					if (column.presentOnlyInTarget() && !column.onTarget().getColumnDefinition().isNullable()
							&& column.onTarget().getColumnDefinition().getDefaultExpression() == null
							&& dbSqlTransfer.hasSqlExpression(column)
							&& constantDetector.isConstant(dbSqlTransfer.getColumnExpression(column))) {
						// The expression is read twice from the transfer, once to test it and once
						// here, before removeColumn drops it.
						column.onTarget().setColumnDefinition(column.onTarget().getColumnDefinition()
								.withDefault(dbSqlTransfer.getColumnExpression(column)));
						// The column now gets its value from the default, so the transfer stops
						// writing it.
						dbSqlTransfer.removeColumn(column);
					}
				}
			}
		}
	}

	private class ConstantDetector extends SpecialSqlAggregator<Boolean> {

		private ConstantDetector() {
			// Results of subexpressions are combined with logical AND, so a single non-constant
			// part makes the whole expression non-constant. The value false is handed to the
			// aggregator as its initial result.
			super(false, (x, y) -> x && y);
		}

		public boolean isConstant(SqlExpression sqlExpression) {
			return visit(sqlExpression);
		}

		/**
		 * Types and constant literals both count as constant. An expression made only of literals,
		 * such as 0 or 'N', therefore yields true.
		 */
		@Override
		public Boolean visit(@Nullable SqlType type) {
			return true;
		}

		@Override
		protected Boolean visitConstantSqlExpression(@Nullable Boolean visitedType, @Nullable Object value) {
			return true;
		}
	}
}
