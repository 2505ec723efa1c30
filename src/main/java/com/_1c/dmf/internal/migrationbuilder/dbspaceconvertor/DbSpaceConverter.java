/*
 * Builds a migration model from a database space that first passes validation, and lists every
 * table the model touches. One names map is built per call and shared by each stage builder.
 * Objects created or filled during migration use before-commit names, while renames, views,
 * clustered index changes and deletions use after-commit names. Data transfers and renames are
 * ordered by topological sorts over dependency graphs. The used tables of all stages are merged,
 * widened by their table groups, and those present in the target each get a view.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import static com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.TableTransferWithDependencies.tableTransferWithDependencies;
import static com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.WithUsedDbTables.toWithUsedDbTables;
import static com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.WithUsedDbTables.toWithUsedDbTablesFlat;
import static com._1c.dmf.model.migration.Clear.DeletedObject.deletedColumn;
import static com._1c.dmf.model.migration.Clear.DeletedObject.deletedIndex;
import static com._1c.dmf.model.migration.Clear.DeletedObject.deletedTable;
import static com._1c.dmf.model.migration.Clear.clear;
import static com._1c.dmf.model.migration.Commit.ClusteredIndexChanges.clusteredIndexChanges;
import static com._1c.dmf.model.migration.Commit.RenameOperation.renameTable;
import static com._1c.dmf.model.migration.Commit.commit;
import static com._1c.dmf.model.migration.Control.ControlItem.controlItem;
import static com._1c.dmf.model.migration.Control.control;
import static com._1c.dmf.model.migration.DataModification.dataModification;
import static com._1c.dmf.model.migration.DataTransfer.columnTransfer;
import static com._1c.dmf.model.migration.DataTransfer.dataTransfer;
import static com._1c.dmf.model.migration.DataTransfer.inDatabaseTransfer;
import static com._1c.dmf.model.migration.DataTransfer.intraTableTransfer;
import static com._1c.dmf.model.migration.DataTransfer.transferWithServerProcessing;
import static com._1c.dmf.model.migration.IndexCreation.indexCreation;
import static com._1c.dmf.model.migration.MigrationModel.migrationModel;
import static com._1c.dmf.model.migration.NewIndex.newIndex;
import static com._1c.dmf.model.migration.SchemaCreation.ChangedTable.changedTable;
import static com._1c.dmf.model.migration.SchemaCreation.NewTable.ClusteredIndex.clusteredIndex;
import static com._1c.dmf.model.migration.SchemaCreation.NewTable.newTable;
import static com._1c.dmf.model.migration.SchemaCreation.schemaCreation;
import static com._1c.dmf.sql.expressions.SqlExpressions.column;
import static com._1c.dmf.sql.operators.SqlOperators.assign;
import static com._1c.dmf.sql.operators.SqlOperators.createView;
import static com._1c.dmf.sql.operators.SqlOperators.from;
import static com._1c.dmf.sql.operators.SqlOperators.select;
import static com._1c.dmf.sql.operators.SqlOperators.where;

import com._1c.dmf.common.graph.Algorithms;
import com._1c.dmf.common.graph.GraphNode;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbControl;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.migration.Clear;
import com._1c.dmf.model.migration.Commit;
import com._1c.dmf.model.migration.Control;
import com._1c.dmf.model.migration.DataTransfer;
import com._1c.dmf.model.migration.DataTransfer.ColumnTransfer;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.model.migration.NewIndex;
import com._1c.dmf.model.migration.SchemaCreation;
import com._1c.dmf.sourceframework.visitor.CloneSqlSourceVisitor;
import com._1c.dmf.sourceframework.visitor.SqlSourceAggregator;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.Column;
import com._1c.dmf.sql.operators.CreateViewOperator;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sql.operators.TableReference;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Converts a {@link IDbSpace} into {@link MigrationModel}.
 */
public class DbSpaceConverter implements IDbSpaceConverter {

	/**
	 * Used once per conversion to build the names map shared by every stage builder.
	 */
	@Inject
	private INamesMapFactory namesMapFactory;
	/**
	 * Runs before anything else, so no stage builder sees an invalid space.
	 */
	@Inject
	private IDbSpaceValidator dbSpaceValidator;

	/**
	 * Converts the transferred {@link IDbSpace} object into the {@link MigrationModel} object.
	 *
	 * <p>Processing of transfer scripts requires applying a name map: names used in the expressions of transfer
	 * scripts are replaced with the names the objects have before the commit.
	 *
	 * @param dbSpace {@link IDbSpace} object to convert
	 * @return the {@link MigrationModel} together with the tables it uses
	 * @throws MigrationBuilderException if {@code dbSpace} is not valid for migration building
	 */
	@Override
	public WithUsedDbTables<MigrationModel> convertToMigrationModel(IDbSpace dbSpace) {
		Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");
		// Each invalid table becomes one tab-prefixed line of the exception message, with its own
		// validation messages joined inside it.
		List<IDbSpaceValidator.TableValidationResult> invalidDbTables = dbSpaceValidator.validate(dbSpace);
		if (!invalidDbTables.isEmpty()) {
			throw new MigrationBuilderException(
					IMessagesList.Messages.db_space_is_invalid(Joiner.on("\n").join(invalidDbTables.stream().map(
							result -> "\t" + IMessagesList.Messages.db_table_is_invalid(
									result.getDbTable(),
									Joiner.on("\t\t\n").join(result.getValidationMessages())))
							.iterator())));
		}

		// Created per call and passed to every stage, so the same object gets the same
		// before-commit and after-commit names in every part of the model.
		NamesMap namesMap = namesMapFactory.createNamesMap(dbSpace);
		SqlSourceAggregator<Boolean> onlySource = new SqlSourceAggregator<>(new OnlySourceDetector());

		// critical controls that only read the source become preconditions
		Map<Boolean, List<IDbControl>> controlAndPreconditions = dbSpace.getControls().stream()
				.collect(Collectors.partitioningBy(
						control -> control.isCritical() && onlySource.visit(control.getControlSource())));

		// partitioningBy always yields both the true and false keys, so get(true) and get(false)
		// return empty lists rather than null when no control falls into a group.
		WithUsedDbTables<Set<Control.ControlItem>> preconditions =
				controls(controlAndPreconditions.get(true), namesMap);

		WithUsedDbTables<Set<Control.ControlItem>> controls = controls(controlAndPreconditions.get(false), namesMap);

		// New tables and new columns of existing tables are kept apart: the first become whole new
		// tables, the second become changed tables.
		WithUsedDbTables<Set<SchemaCreation.NewTable>> newTables = newTables(dbSpace, namesMap);

		WithUsedDbTables<Set<SchemaCreation.ChangedTable>> newColumns =
				changedTables(dbSpace, namesMap);

		// Comes back already ordered by the dependencies between target tables.
		WithUsedDbTables<List<DataTransfer.TableTransfer>> transferredData = transfers(dbSpace, namesMap);

		WithUsedDbTables<Set<NewIndex>> newIndexes = newIndexes(dbSpace, namesMap);

		WithUsedDbTables<List<Commit.RenameOperation>> renameOperations = renamesOnCommit(dbSpace, namesMap);

		WithUsedDbTables<List<Commit.ClusteredIndexChanges>> clusteredIndexesChanges =
				clusteredIndexesChanges(dbSpace, namesMap);

		WithUsedDbTables<List<Clear.DeletedObject>> deletedObjects = objectsToDelete(dbSpace, namesMap);

		// Every stage result is passed here, so the used set and the views built from it cover
		// tables referenced anywhere in the model.
		Set<IDbTable> allUsedTables = unionTablesWithGroups(dbSpace, preconditions, newTables, newColumns,
				transferredData, newIndexes, controls, renameOperations, clusteredIndexesChanges, deletedObjects);

		// Only tables that still exist in the target get a view, because a view exposes target
		// columns.
		Set<IDbTable> tablesNeedView = allUsedTables.stream()
				.filter(IDbObject::presentInTarget)
				.collect(Collectors.toSet());

		// Stage order in the model is preconditions, schema creation, data transfer, index
		// creation, controls, an empty data modification, commit, and clear.
		return new WithUsedDbTables<>(allUsedTables,
				migrationModel(
						control(preconditions.getResult()),
						schemaCreation(newTables.getResult(),
								newColumns.getResult(),
								views(tablesNeedView, namesMap, dbSpace)),
						dataTransfer(transferredData.getResult()),
						indexCreation(newIndexes.getResult()),
						control(controls.getResult()),
						dataModification(),
						commit(renameOperations.getResult(), clusteredIndexesChanges.getResult()),
						clear(deletedObjects.getResult())));
	}

	/**
	 * Adds each used table and, for every position the table is present in, the whole group the
	 * space returns for it. For example, a table present in both source and target adds itself
	 * plus its source group and its target group. The hash set collapses tables that appear in
	 * several stages or groups.
	 */
	private Set<IDbTable> unionTablesWithGroups(IDbSpace dbSpace, WithUsedDbTables<?>... tableSets) {
		Set<IDbTable> result = Sets.newHashSet();
		for (WithUsedDbTables<?> tableSet : tableSets) {
			for (IDbTable table : tableSet.getUsedTables()) {
				result.add(table);
				for (DbPosition position : DbPosition.values()) {
					if (table.presentIn(position)) {
						result.addAll(dbSpace.getTableGroup(position, table));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Tables absent from the source are created from scratch with before-commit names and target
	 * column definitions. The clustered index goes into the table definition: any one target
	 * clustered index is taken, or null when the table has none. newIndexes skips these indexes so
	 * they are not created twice.
	 */
	private WithUsedDbTables<Set<SchemaCreation.NewTable>> newTables(IDbSpace dbSpace, NamesMap namesMap) {
		return dbSpace.getTables().stream()
				.filter(table -> !table.presentInSource())
				.collect(toWithUsedDbTables(
						Sets::newHashSet,
						table -> newTable(
								namesMap.beforeCommit(table),
								table.getColumns().stream()
										.map(column -> createColumn(column, namesMap))
										.collect(Collectors.toList()),
								table.getIndexes().stream()
										.filter(IDbObject::presentInTarget)
										.filter(index -> index.onTarget().isClustered()).findAny()
										.map(index -> clusteredIndex(
												namesMap.beforeCommit(index),
												index.onTarget().isUnique(),
												ImmutableList.copyOf(index.onTarget().getColumns().stream()
														.map(namesMap::beforeCommit)
														.iterator())))
										.orElse(null))));
	}

	/**
	 * Picks tables that exist in the source but have at least one column missing from it, and
	 * lists only those missing columns. A table whose columns all exist in the source is left out
	 * even if other parts of it change.
	 */
	private WithUsedDbTables<Set<SchemaCreation.ChangedTable>> changedTables(IDbSpace dbSpace, NamesMap namesMap) {
		return dbSpace.getTables().stream()
				.filter(table -> table.presentInSource() &&
						table.getColumns().stream().anyMatch(column -> !column.presentInSource()))
				.collect(toWithUsedDbTables(
						Sets::newHashSet,
						table -> changedTable(
								namesMap.beforeCommit(table),
								table.getColumns().stream()
										.filter(column -> !column.presentInSource())
										.map(column -> createColumn(column, namesMap))
										.collect(Collectors.toList()))));
	}

	/**
	 * Builds one view per table. The view is named with the target name plus a suffix, and exposes
	 * each target column under its after-commit name. Each of those columns is selected from the
	 * before-commit column of the table under its before-commit name. Columns absent from the
	 * target are left out of both the column list and the select.
	 */
	private Set<CreateViewOperator> views(Set<IDbTable> tablesNeedView, NamesMap namesMap,
			IDbSpace dbSpace) {
		return tablesNeedView.stream()
				.map(dbTable -> {
					TableReference tableReference = SqlOperators.table(namesMap.beforeCommit(dbTable));

					return createView(
							dbTable.onTarget().getName() + makeNewGenerationSuffix(dbTable),
							dbTable.getColumns().stream().filter(IDbObject::presentInTarget)
									.map(namesMap::afterCommit)
									.collect(Collectors.toList()),
							select(
									dbTable.getColumns().stream()
											.filter(IDbObject::presentInTarget)
											.map(column -> assign(
													namesMap.afterCommit(column),
													column(tableReference, namesMap.beforeCommit(column))))
											.collect(Collectors.toList()),
									from(tableReference))
					);
				})
				.collect(Collectors.toSet());
	}

	/**
	 * Returns "Z" when the target table is local and "NG" otherwise.
	 */
	private String makeNewGenerationSuffix(IDbTable dbTable) {
		return dbTable.onTarget().isLocal() ? "Z" : "NG";
	}

	/**
	 * Uses the before-commit name together with the target definition, so the column is created
	 * with its final type before the commit renames it.
	 */
	private Column createColumn(
			IDbColumn column,
			NamesMap namesMap) {
		return SqlOperators.column(namesMap.beforeCommit(column),
				column.onTarget().getColumnDefinition());
	}

	/**
	 * Groups converted transfers by target table; ArrayListMultimap keeps several transfers into
	 * one table in insertion order. Each transfer becomes a node whose children are all transfers
	 * into the tables it reads, and the returned order comes from Algorithms.topologicalSort over
	 * those edges. The used tables reported are only the target tables.
	 */
	private WithUsedDbTables<List<DataTransfer.TableTransfer>> transfers(IDbSpace dbSpace, NamesMap namesMap) {
		ListMultimap<IDbTable, TableTransferWithDependencies> transferMap = ArrayListMultimap.create();

		for (IDbTransfer dbTransfer : dbSpace.getTransfers()) {
			transferMap.put(dbTransfer.getTargetTable(),
					toTableTransfer(dbTransfer, namesMap));
		}

		List<GraphNode<DataTransfer.TableTransfer>> graph = transferMap.values().stream()
				.map(tt -> createGraph(tt, transferMap))
				.collect(Collectors.toList());
		return new WithUsedDbTables<>(transferMap.keySet(), Algorithms.topologicalSort(graph));
	}

	private GraphNode<DataTransfer.TableTransfer> createGraph(
			TableTransferWithDependencies tableTransferWithDependencies,
			ListMultimap<IDbTable, TableTransferWithDependencies> transferMap) {

		// Builds each child subtree anew by recursion, so a transfer reachable along several paths
		// is wrapped in one node per path.
		return GraphNode.graphNode(tableTransferWithDependencies.getTableTransfer(),
				tableTransferWithDependencies.getDependencies().stream()
						.flatMap(d -> transferMap.get(d).stream())
						.map(tt -> createGraph(tt, transferMap))
						.iterator()
		);
	}

	/**
	 * Converts one transfer and returns it with the tables it reads. Server processing is chosen
	 * when there is no SQL row source, a filter has no SQL expression, or any column lacks an SQL
	 * expression. For example, a transfer of three columns where one has no SQL expression goes to
	 * the server. Otherwise the transfer runs as SQL inside the database.
	 */
	private TableTransferWithDependencies toTableTransfer(IDbTransfer dbTransfer, NamesMap namesMap) {
		SqlIdentifier targetTableName = namesMap.beforeCommit(dbTransfer.getTargetTable());
		// One visitor is used for every expression of this transfer and accumulates the tables
		// they reference, which become the dependencies below.
		TerminateSqlVisitor terminateSqlVisitor = new TerminateSqlVisitor(namesMap);
		DataTransfer.TableTransfer tableTransfer;

		// transfers that can't be fully expressed in SQL are processed on the server
		if (!dbTransfer.hasSqlRowSource()
				|| dbTransfer.isFiltered() && !dbTransfer.hasFilterSqlExpression()
				|| !dbTransfer.getColumns().stream().allMatch(dbTransfer::hasSqlExpression)) {

			// Intra-table transfers must be expressible fully in SQL; the server path rejects
			// them.
			if (dbTransfer.isIntraTable()) {
				throw new MigrationBuilderException(
						IMessagesList.Messages.intra_table_transfer_with_server_processing_is_not_supported(targetTableName));
			}
			tableTransfer = transferWithServerProcessing(
					targetTableName,
					new CloneSqlSourceVisitor(terminateSqlVisitor).visit(dbTransfer.getRowSource()),
					dbTransfer.getFilter(),
					dbTransfer.getColumns().stream()
							.map(column -> columnTransfer(namesMap.beforeCommit(column),
									dbTransfer.getColumnFunction(column)))
							.collect(Collectors.toList()));
		}
		else {
			// The row source and each column expression go through the same visitor, so their
			// table references are all recorded.
			TableSource tableSource = terminateSqlVisitor.visit(dbTransfer.getSqlRowSource());
			List<ColumnTransfer<SqlExpression>> columns = dbTransfer.getColumns().stream()
					.map(column -> columnTransfer(
							namesMap.beforeCommit(column),
							terminateSqlVisitor.visit(dbTransfer.getColumnExpression(column))))
					.collect(Collectors.toList());

			if (dbTransfer.isIntraTable()) {
				// An intra-table transfer is an update of the target itself, so it may not carry a
				// filter. Its update reference, after name mapping, must name the target table.
				if (dbTransfer.getFilter() != null) {
					throw new MigrationBuilderException(
							IMessagesList.Messages.intra_table_transfer_must_not_be_filtered(targetTableName));
				}

				TableReference updateTableReference =
						(TableReference) terminateSqlVisitor.visit(dbTransfer.getUpdateTableReference());
				if (!updateTableReference.getTableName().equals(targetTableName)) {
					throw new MigrationBuilderException(
							IMessagesList.Messages.update_table_reference_and_target_table_must_have_the_same_name(targetTableName));
				}
				tableTransfer = intraTableTransfer(updateTableReference, tableSource, columns);
			}
			else {
				// Builds one SELECT that assigns each target column name to its mapped expression,
				// reading from the row source and filtered by the mapped filter expression. The
				// column name list keeps the same order as the assignments.
				tableTransfer = inDatabaseTransfer(
						targetTableName,
						select(
								columns.stream()
										.map(ct -> assign(ct.getColumnName(),
												ct.getTransfer()))
										.collect(Collectors.toList()),
								from(tableSource),
								where(terminateSqlVisitor.visit(dbTransfer.getFilterExpression()))
						),
						columns.stream()
								.map(ColumnTransfer::getColumnName)
								.collect(Collectors.toList()));
			}
		}

		// Reading the target table is allowed only for intra-table transfers. The target is then
		// removed from the dependencies so such a transfer never depends on itself in the graph.
		Set<IDbTable> dependencies = terminateSqlVisitor.getUsedDbTables();
		if (dependencies.contains(dbTransfer.getTargetTable()) && !dbTransfer.isIntraTable()) {
			throw new MigrationBuilderException(
					IMessagesList.Messages.db_transfer_contains_dependencies_on_the_target_table(targetTableName));
		}

		dependencies = Sets.difference(dependencies, ImmutableSet.of(dbTransfer.getTargetTable()));

		return tableTransferWithDependencies(tableTransfer, dependencies);
	}

	/**
	 * Creates indexes absent from the source, with before-commit names, for every table. Clustered
	 * indexes on tables new in the target are skipped because newTables already put them into the
	 * table definition. Clustered indexes on existing tables are still listed here.
	 */
	private WithUsedDbTables<Set<NewIndex>> newIndexes(IDbSpace dbSpace, NamesMap namesMap) {
		return dbSpace.getTables().stream()
				.collect(toWithUsedDbTablesFlat(
						Sets::newHashSet,
						table -> table.getIndexes().stream()
								.filter(index -> !index.presentInSource())
								.filter(index -> table.presentInSource() || !index.onTarget().isClustered())
								.map(index -> newIndex(
										namesMap.beforeCommit(index),
										namesMap.beforeCommit(table),
										index.onTarget().isUnique(),
										index.onTarget().getColumns().stream()
												.map(namesMap::beforeCommit)
												.collect(Collectors.toList())))));
	}

	/**
	 * A single visitor processes all control sources, so the used tables are the union over every
	 * control. Each source is cloned through CloneSqlSourceVisitor with that visitor applied.
	 * Collecting into a set merges equal control items.
	 */
	private WithUsedDbTables<Set<Control.ControlItem>> controls(Collection<IDbControl> dbControls,
			NamesMap namesMap) {
		TerminateSqlVisitor terminateSqlVisitor = new TerminateSqlVisitor(namesMap);
		Set<Control.ControlItem> controls = dbControls.stream()
				.map(dbControl -> controlItem(
						dbControl.getControlCode(),
						dbControl.getControlColumns(),
						new CloneSqlSourceVisitor(terminateSqlVisitor).visit(dbControl.getControlSource())))
				.collect(Collectors.toSet());
		return new WithUsedDbTables<>(terminateSqlVisitor.getUsedDbTables(), controls);
	}

	/**
	 * Table renames come first, then column renames, then index renames, and each group is sorted
	 * so no rename targets a name still in use. Column and index renames refer to their table by
	 * its after-commit name because the table renames run before them. Column renames are sorted
	 * separately per table.
	 */
	private WithUsedDbTables<List<Commit.RenameOperation>> renamesOnCommit(IDbSpace dbSpace, NamesMap namesMap) {
		WithUsedDbTables<List<Commit.RenameOperation>> tableRenames = dbSpace
				.getTables().stream()
				.filter(namesMap::renameNeeded)
				.collect(toWithUsedDbTables(
						Lists::newArrayList,
						table -> renameTable(
								namesMap.beforeCommit(table),
								namesMap.afterCommit(table))));

		WithUsedDbTables<List<List<Commit.RenameOperation>>> columnRenames = dbSpace.getTables().stream()
				.collect(toWithUsedDbTables(
						Lists::newArrayList,
						table -> table.getColumns().stream()
								.filter(namesMap::renameNeeded)
								.map(column -> Commit.RenameOperation.renameColumn(
										namesMap.afterCommit(table),
										namesMap.beforeCommit(column),
										namesMap.afterCommit(column)))
								.collect(Collectors.toList())));

		WithUsedDbTables<List<Commit.RenameOperation>> indexRenames = dbSpace.getTables().stream()
				.collect(toWithUsedDbTablesFlat(
						Lists::newArrayList,
						table -> table.getIndexes().stream()
								.filter(namesMap::renameNeeded)
								.map(index -> Commit.RenameOperation.renameIndex(
										namesMap.afterCommit(table),
										namesMap.beforeCommit(index),
										namesMap.afterCommit(index)))));

		return new WithUsedDbTables<>(
				ImmutableSet.<IDbTable>builder()
						.addAll(tableRenames.getUsedTables())
						.addAll(columnRenames.getUsedTables())
						.addAll(indexRenames.getUsedTables())
						.build(),
				ImmutableList.<Commit.RenameOperation>builder()
						.addAll(sortRenamesForCommit(tableRenames.getResult()))
						.addAll(columnRenames.getResult().stream()
								.map(this::sortRenamesForCommit)
								.flatMap(Collection::stream)
								.collect(Collectors.toList()))
						.addAll(sortRenamesForCommit(indexRenames.getResult()))
						.build());
	}

	/**
	 * Indexes the renames by old name. The node for a rename gets as children the renames whose
	 * old name equals its new name, the ones that must vacate that name. For example, with A to B
	 * and B to C, node A to B has child B to C. The final order comes from
	 * Algorithms.topologicalSort.
	 */
	private List<Commit.RenameOperation> sortRenamesForCommit(Collection<Commit.RenameOperation> renames) {
		Multimap<SqlIdentifier, Commit.RenameOperation> fromIndex =
				Multimaps.index(renames, Commit.RenameOperation::getOldName);
		return Algorithms.topologicalSort(renames.stream()
				.map(ro -> createRenameGraph(ro, fromIndex))
				.collect(Collectors.toList())
		);
	}

	private GraphNode<Commit.RenameOperation> createRenameGraph(Commit.RenameOperation renameOperation,
			Multimap<SqlIdentifier, Commit.RenameOperation> fromIndex) {
		return GraphNode.graphNode(
				renameOperation,
				fromIndex.get(renameOperation.getNewName()).stream()
						.map(ro -> createRenameGraph(ro, fromIndex))
						.iterator()
		);
	}

	/**
	 * Only tables present in both source and target are checked. A target clustered index
	 * qualifies when it is new or differs from the source index in more than names. Each change
	 * pairs the source clustered index, under before-commit names, with the target one under
	 * after-commit names, since the change happens during the commit.
	 */
	private WithUsedDbTables<List<Commit.ClusteredIndexChanges>> clusteredIndexesChanges(IDbSpace dbSpace,
			NamesMap namesMap) {
		return dbSpace.getTables().stream()
				.filter(IDbObject::presentInSource)
				.filter(IDbObject::presentInTarget)
				.collect(WithUsedDbTables.toWithUsedDbTablesFlat(
						Lists::newArrayList,
						table -> table.getIndexes().stream()
								.filter(IDbObject::presentInTarget)
								.filter(index -> index.onTarget().isClustered())
								.filter(index -> !index.presentInSource() ||
										!index.onSource().equalsExceptNames(index.onTarget()))
								.map(index -> clusteredIndexChanges(
										getSourceClusteredIndex(table, namesMap),
										newIndex(
												namesMap.afterCommit(index),
												namesMap.afterCommit(table),
												index.onTarget().isUnique(),
												index.onTarget().getColumns().stream()
														.map(namesMap::afterCommit)
														.collect(Collectors.toList())))))
				);
	}

	/**
	 * Returns null when no index was clustered in the source, which leaves the change without an
	 * old clustered index.
	 */
	private NewIndex getSourceClusteredIndex(IDbTable dbTable, NamesMap namesMap) {
		return dbTable.getIndexes().stream()
				.filter(IDbObject::presentInSource)
				.filter(index -> index.onSource().isClustered()).findAny()
				.map(index -> newIndex(
						namesMap.beforeCommit(index),
						namesMap.beforeCommit(dbTable),
						index.onSource().isUnique(),
						index.onSource().getColumns().stream()
								.map(namesMap::beforeCommit)
								.collect(Collectors.toList())))
				.orElse(null);
	}

	/**
	 * Tables that survive in the target and are not temporary lose only the indexes and columns
	 * that are missing from the target or are temporary. Every other table is deleted whole, for
	 * example a temporary table even when it is present in the target. All names are after-commit
	 * because clearing runs after the commit.
	 */
	private WithUsedDbTables<List<Clear.DeletedObject>> objectsToDelete(IDbSpace dbSpace, NamesMap namesMap) {
		return dbSpace.getTables().stream()
				.collect(toWithUsedDbTablesFlat(
						Lists::newArrayList,
						table -> table.presentInTarget() && !table.isTemporary() ?
								Stream.concat(
										table.getIndexes().stream()
												.filter(index -> !index.presentInTarget() ||
														index.isTemporary())
												.map(index -> deletedIndex(
														namesMap.afterCommit(table),
														namesMap.afterCommit(index))),
										table.getColumns().stream()
												.filter(column -> !column.presentInTarget() ||
														column.isTemporary())
												.map(column -> deletedColumn(
														namesMap.afterCommit(table),
														namesMap.afterCommit(column)))) :
								Stream.of(deletedTable(namesMap.afterCommit(table)))));
	}
}
