/*
 * Declares the localizable message texts that the migration builders in this package put into
 * MigrationBuilderException, for example when a table has more than one transfer carrying its
 * internal key column or when a row source type is not handled. Each method returns the text for
 * one failure, and the numbered placeholders in its default string line up with its parameters in
 * declaration order.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.Index;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
interface IMessagesList
{
	/**
	 * Shared instance from LocalizableFactory; callers reach every message through it, as in
	 * IMessagesList.Messages.row_source_is_not_supported(rowSource.getClass()).
	 */
	IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

	@DefaultString("DbSpace does not correct for database: table {0} not found")
	String table_not_found(SqlIdentifier tableName);

	@DefaultString("DbSpace does not correct for database: table {0} does not have column {1}")
	String table_does_not_have_column(SqlIdentifier tableName, SqlIdentifier columnName);

	/**
	 * Takes four values: {2} is the definition found and {3} is the one required, so passing them
	 * in the other order would swap them in the text.
	 */
	@DefaultString("Column \"{0}\" in table \"{1}\" is {2} but should be {3}")
	String column_definitions_not_equals(SqlIdentifier columnName, SqlIdentifier tableName,
		ColumnDefinition actualDefinition, ColumnDefinition expectedDefinition);

	@DefaultString("Index {0} in table {1} contains column {2} missing in table")
	String index_contains_column_missing_in_table(SqlIdentifier indexName, SqlIdentifier tableName,
		SqlIdentifier columnName);

	@DefaultString("Index {0} for entity {1} with parent must not be key")
	String index_for_entity_with_parent_must_not_be_key(Index index, Entity entity);

	@DefaultString("Entity with migration must be mapped to DbTable in target position (Entity: {0}, DbTable: {1})")
	String entity_must_be_mapped_to_db_table_in_target_position(Entity entity, IDbTable dbTable);

	@DefaultString("Migration for column {0} is not supported")
	String migration_for_column_is_not_supported(IDbColumn dbColumn);

	@DefaultString("DbTable {0} must have only one transfer with internal key column")
	String db_table_must_have_only_one_transfer_with_internal_key_column(IDbTable dbTable);

	@DefaultString("Internal key column, parent reference column and independent separator columns must have sql expression transfer for table {0}")
	String columns_must_have_sql_expression_transfer(IDbTable dbTable);

	@DefaultString("Entity with parent must not have independent separators (entity {0})")
	String entity_with_parent_must_not_have_independent_separators(Entity entity);

	/**
	 * Receives the class of the unhandled row source rather than the instance, so the text names
	 * its type.
	 */
	@DefaultString("RowSource {0} is not supported")
	String row_source_is_not_supported(Class<? extends RowSource> rowSourceClass);

	/**
	 * Takes the shared name as a plain String, not a SqlIdentifier.
	 */
	@DefaultString("Different named row source have same name {0}")
	String different_named_row_source_have_same_name(String rowSourceName);

}
