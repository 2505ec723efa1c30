/*
 * Reads the indexes that database introspection reports and attaches each one, at the source
 * position, to the matching source-only table of the db space. Tables are matched by name through
 * a map of source-only tables, and index columns by name through a map of that table's source
 * columns. Indexes on tables outside that map are skipped. An index naming a column the table
 * lacks aborts with MigrationBuilderException. Unique and clustered flags are copied from the
 * introspected index.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.CreateIndexOperator;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DbIndexesBuilderFromDatabase implements IDbSpaceBuilder {

	private final ISqlDataSource sqlDataSource;
	private final IDbObjectFactory dbObjectFactory;

	public DbIndexesBuilderFromDatabase(
			ISqlDataSource sqlDataSource, IDbObjectFactory dbObjectFactory) {
		Preconditions.checkNotNull(sqlDataSource, "sqlDataSource must not be null");
		Preconditions.checkNotNull(dbObjectFactory, "dbObjectFactory must not be null");
		this.sqlDataSource = sqlDataSource;
		this.dbObjectFactory = dbObjectFactory;
	}

	@Override
	public void build(IDbSpace dbSpace, IChangesModelMapping mapping) {
		Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");
		Set<CreateIndexOperator> indexes = this.sqlDataSource.getIntrospection().getIndexes();
		// Collectors.toMap throws IllegalStateException if two source-only tables share a source
		// name.
		Map<SqlIdentifier, IDbTable> dbTableMap = dbSpace.getTables().stream()
				.filter(IDbObject::presentOnlyInSource)
				.collect(Collectors.toMap(t -> t.onSource().getName(), Function.identity()));
		for (CreateIndexOperator index : indexes) {
			SqlIdentifier indexName = index.getIndexName();
			SqlIdentifier tableName = index.getTableName();
			IDbTable dbTable = dbTableMap.get(tableName);
			// Indexes on tables not in the map are skipped silently, unlike missing columns, which
			// abort the build.
			if (dbTable == null) {
				continue;
			}
			IDbIndexProjection dbIndex = this.dbObjectFactory.createDbIndex(indexName);
			dbIndex.setUnique(index.isUnique());
			dbIndex.setClustered(index.isClustered());
			// The column map is rebuilt for every index, from columns that have a source
			// projection.
			Map<SqlIdentifier, IDbColumn> columnMap = dbTable.getColumns().stream()
					.filter(IDbObject::presentInSource)
					.collect(Collectors.toMap(c -> c.onSource().getName(), Function.identity()));
			// Columns are added in the order the introspected index lists them, so column order in
			// the index is kept.
			for (SqlIdentifier columnName : index.getColumnNames()) {
				if (!columnMap.containsKey(columnName)) {
					throw new MigrationBuilderException(
							IMessagesList.Messages
									.index_contains_column_missing_in_table(index.getIndexName(),
											index.getTableName(), columnName));
				}
				dbIndex.add(columnMap.get(columnName));
			}
			// Indexes read from the database only ever receive a source projection.
			dbTable.addIndex(DbPosition.SOURCE, dbIndex);
		}
	}
}
