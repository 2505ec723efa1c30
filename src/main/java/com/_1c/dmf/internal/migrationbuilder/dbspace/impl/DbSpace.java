/*
 * Holds the migration builder's working set of tables, controls, transfers, and groups of tables
 * kept per DbPosition. The add methods create the implementation objects and keep them in
 * insertion order, and the getters return immutable snapshots. merge folds each source-side table
 * into its target-side pair through DbObject.mergeDbObjects and rewrites the affected transfers
 * and groups. It then walks every SQL tree held by transfers and controls through processSql, so
 * that references to replaced tables and columns point at the surviving objects.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbControl;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTableProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergePair;
import com._1c.dmf.internal.migrationbuilder.dbspace.MergingMap;
import com._1c.dmf.internal.migrationbuilder.dbspace.TableMergePair;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbColumnExpression;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialCloneSqlVisitor;
import com._1c.dmf.model.ControlStaticInfo;
import com._1c.dmf.sourceframework.visitor.CloneSqlSourceVisitor;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Space of tables, controls, transfers and table groups; merges source tables into target tables. */
public class DbSpace implements IDbSpace {

	private final List<DbTable> tables = Lists.newArrayList();
	private final List<DbControl> controls = Lists.newArrayList();
	private final List<DbTransfer> transfers = Lists.newArrayList();
	/**
	 * An EnumMap from position to a list of groups. A table may belong to several groups at the
	 * same position.
	 */
	private final Map<DbPosition, List<Set<IDbTable>>> groups = Maps.newEnumMap(DbPosition.class);

	@Override public Collection<IDbTable> getTables()
	{
		// Returns a copy, so tables added later do not appear in a collection already returned.
		return ImmutableList.<IDbTable>copyOf(tables);
	}

	@Override public Collection<IDbControl> getControls()
	{
		return ImmutableList.<IDbControl>copyOf(controls);
	}

	@Override public Collection<IDbTransfer> getTransfers()
	{
		return ImmutableList.<IDbTransfer>copyOf(transfers);
	}

	@Override public Collection<IDbTransfer> getTransfers(IDbTable dbTarget)
	{
		Preconditions.checkNotNull(dbTarget, "dbTarget must not be null");
		// Transfers are matched by reference identity, not by equals.
		return transfers.stream().filter(t -> t.getTargetTable() == dbTarget).collect(ImmutableList.toImmutableList());
	}

	@Override public Collection<IDbTable> getTableGroup(DbPosition position, IDbTable table)
	{
		Preconditions.checkNotNull(position, "position must not be null");
		Preconditions.checkNotNull(table, "table must not be null");
		Set<IDbTable> result = Sets.newLinkedHashSet();
		// Every group holding the table is unioned in order. With groups {A, B} and {B, C}, asking
		// for B gives [A, B, C]. Asking for a table in no group gives [D], a group of that table
		// alone.
		groups.getOrDefault(position, ImmutableList.of()).stream().filter(g -> g.contains(table)).forEach(result::addAll);
		return result.isEmpty() ? ImmutableSet.of(table) : ImmutableSet.copyOf(result);
	}

	@Override public IDbTable addTable(DbPosition position, IDbTableProjection table)
	{
		DbTable dbTable = new DbTable(position, table, false);
		tables.add(dbTable);
		return dbTable;
	}

	@Override public IDbTable addTemporaryTable(IDbTableProjection table)
	{
		// A temporary table always gets the TARGET position.
		DbTable dbTable = new DbTable(DbPosition.TARGET, table, true);
		tables.add(dbTable);
		return dbTable;
	}

	@Override public IDbControl addControl(boolean isCritical, ControlStaticInfo staticInfo)
	{
		DbControl control = new DbControl(isCritical, staticInfo);
		controls.add(control);
		return control;
	}

	@Override public IDbTransfer addTransfer(IDbTable table)
	{
		// findObject resolves the interface to the stored DbTable, so the transfer refers to the
		// instance held in tables.
		DbTransfer transfer = new DbTransfer(DbObject.findObject(tables, table));
		transfers.add(transfer);
		return transfer;
	}

	@Override public void addTableGroup(DbPosition position, Collection<IDbTable> tables)
	{
		Preconditions.checkNotNull(position, "position must not be null");
		Preconditions.checkNotNull(tables, "tables must not be null");
		// The tables are copied into a new linked set, so later changes to the caller's collection
		// do not reach the group, and duplicate tables collapse into one.
		groups.computeIfAbsent(position, p -> Lists.newArrayList()).add(Sets.newLinkedHashSet(tables));
	}

	@Override public void remove(IDbTransfer transfer)
	{
		transfers.remove(DbObject.findObject(transfers, transfer));
	}

	/**
	 * Merges each source-only table into its target-only pair: the target table survives with the source columns and
	 * indexes (paired ones joined), its transfer becomes intra-table without plain copies, groups and all SQL are re-pointed.
	 */
	@Override public void merge(MergingMap<IDbTable, TableMergePair> mergingMap)
	{
		Preconditions.checkNotNull(mergingMap, "mergingMap must not be null");
		if (mergingMap.isEmpty()) {
			return;
		}
		// Both replacement maps are keyed by identity, so distinct objects that compare equal
		// still get separate entries.
		Map<IDbTable, IDbTable> tableRepl = Maps.newIdentityHashMap();
		Map<IDbColumn, IDbColumn> colRepl = Maps.newIdentityHashMap();
		for (TableMergePair pair : mergingMap.getMergingPairs()) {
			DbTable merged = DbObject.mergeDbObjects(tables, pair.getFromSource(), pair.getFromTarget());
			for (MergePair<IDbColumn> cp : pair.getColumnsMergingMap().getMergingPairs()) {
				DbObject.mergeDbObjects(merged.columns, cp.getFromSource(), cp.getFromTarget());
				// colRepl accumulates across all pairs. Index projections of each merged table,
				// and the SQL rewrite at the end, therefore see every column pairing made so far.
				colRepl.put(cp.getFromSource(), cp.getFromTarget());
			}
			for (MergePair<IDbIndex> ip : pair.getIndexesMergingMap().getMergingPairs()) {
				DbObject.mergeDbObjects(merged.indexes, ip.getFromSource(), ip.getFromTarget());
			}
			// Runs after the index merge, so indexes taken over from the source table now name the
			// target columns paired with their source columns.
			for (DbIndex index : merged.indexes) {
				for (IDbIndexProjection projection : index.getProjections()) {
					projection.replaceAllColumns(c -> colRepl.getOrDefault(c, c));
				}
			}
			tableRepl.put(pair.getFromSource(), merged);
			DbTransfer transfer = DbObject.findObject(transfers, pair.getDbTransfer());
			// Setting the update reference makes isIntraTable() true for this transfer.
			transfer.setUpdateTableReference(pair.getTableReference());
			// The check against getColumns() is required because removeColumn throws
			// IllegalArgumentException when the transfer lacks the column.
			pair.getColumnsMergingMap().getMergingPairs().stream()
					.map(MergePair::getFromTarget)
					.filter(c -> transfer.getColumns().contains(c))
					.forEach(transfer::removeColumn);
		}
		// Runs after all pairs, so tableRepl is complete. A group that held both members of a pair
		// collapses them into one entry, and the LinkedHashSet keeps the remaining order.
		for (List<Set<IDbTable>> positionGroups : groups.values()) {
			positionGroups.replaceAll(g -> g.stream()
					.map(t -> tableRepl.getOrDefault(t, t))
					.collect(Collectors.toCollection(Sets::newLinkedHashSet)));
		}
		// The rewrite comes last so that it sees every replacement. The cast assumes each column
		// expression's source is a DbTableReference.
		processSql(new SpecialCloneSqlVisitor() {
			@Override protected SqlExpression visitDbColumnExpression(TableSource ref, IDbColumn column)
			{
				return new DbColumnExpression((DbTableReference) ref, colRepl.getOrDefault(column, column));
			}

			@Override protected TableSource visitDbTableReference(IDbTable dbTable)
			{
				return new DbTableReference(tableRepl.getOrDefault(dbTable, dbTable));
			}
		});
	}

	@Override public void processSql(SpecialCloneSqlVisitor sqlCloneVisitor)
	{
		Preconditions.checkNotNull(sqlCloneVisitor, "sqlCloneVisitor must not be null");
		// The source visitor wraps the SQL visitor, so Source trees and plain SQL trees get the
		// same replacements. Controls without a control source are skipped.
		CloneSqlSourceVisitor sourceVisitor = new CloneSqlSourceVisitor(sqlCloneVisitor);
		for (DbTransfer transfer : transfers) {
			transfer.processSql(sqlCloneVisitor, sourceVisitor);
		}
		for (DbControl control : controls) {
			if (control.getControlSource() != null) {
				control.setControlSource(sourceVisitor.visit(control.getControlSource()));
			}
		}
	}
}
