/*
 * Overwrites the column definitions of source-only tables in the db space with the definitions
 * that database introspection reports. Each such table is looked up by name among the introspected
 * CREATE TABLE operators, and each of its source columns is then matched by name in that table. A
 * missing table or column aborts with MigrationBuilderException. A differing definition is only
 * logged as a warning before the database value replaces the model value.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.Column;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com._1c.dmf.sql.operators.CreateTableOperator;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbColumnDefinitionsFromDatabase implements IDbSpaceBuilder {

	private static final Logger LOGGER = LoggerFactory.getLogger(DbColumnDefinitionsFromDatabase.class);
	private final ISqlDataSource sqlDataSource;

	public DbColumnDefinitionsFromDatabase(ISqlDataSource sqlDataSource) {
		Preconditions.checkNotNull(sqlDataSource, "sqlDataSource must not be null");
		this.sqlDataSource = sqlDataSource;
	}

	@Override
	public void build(IDbSpace dbSpace, IChangesModelMapping mapping) {
		// Maps.uniqueIndex builds an immutable name-to-table index and throws
		// IllegalArgumentException if two introspected tables share a name.
		Map<SqlIdentifier, CreateTableOperator> tables = Maps.uniqueIndex(
				sqlDataSource.getIntrospection().getTables(),
				CreateTableOperator::getTableName);
		for (IDbTable dbTable : dbSpace.getTables()) {
			// Tables for which presentOnlyInSource is false are left untouched.
			if (!dbTable.presentOnlyInSource()) {
				continue;
			}
			SqlIdentifier tableName = dbTable.onSource().getName();

			if (!tables.containsKey(tableName)) {
				throw new MigrationBuilderException(
						IMessagesList.Messages.table_not_found(tableName));
			}
			// Collectors.toMap throws IllegalStateException if the introspected table reports two
			// columns with the same name.
			Map<SqlIdentifier, ColumnDefinition> columnDefinitions = tables.get(tableName).getColumns().stream()
					.collect(Collectors.toMap(Column::getName, Column::getDefinition));
			for (IDbColumn dbColumn : dbTable.getColumns()) {
				// Columns with no source projection have nothing to reconcile.
				if (!dbColumn.presentInSource()) {
					continue;
				}
				SqlIdentifier columnName = dbColumn.onSource().getName();

				if (!columnDefinitions.containsKey(columnName)) {
					throw new MigrationBuilderException(
							IMessagesList.Messages.table_does_not_have_column(tableName, columnName));
				}

				ColumnDefinition modelDefinition = dbColumn.onSource().getColumnDefinition();
				ColumnDefinition dbDefinition = columnDefinitions.get(columnName);
				// Objects.equals also copes with a null model definition; a mismatch only warns
				// and never stops the build.
				if (!Objects.equals(modelDefinition, dbDefinition)) {
					LOGGER.warn(IMessagesList.Messages.column_definitions_not_equals(
							columnName, tableName, dbDefinition, modelDefinition));
				}

				// The database definition is written back even when it equals the model's, so the
				// database always wins.
				dbColumn.onSource().setColumnDefinition(dbDefinition);
			}
		}
	}
}
