/*
 * Represents one table in the builder's space. Position and projection are kept through DbObject,
 * alongside a temporary flag and ordered lists of columns and indexes. DbSpace.merge edits those
 * lists directly through package-visible fields, while outside callers receive immutable copies
 * from the getters. On a merge, the surviving table appends the other table's columns and indexes
 * to its own.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTableProjection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/** Table: a {@link DbObject} of table projections holding its columns and indexes in insertion order. */
public class DbTable extends DbObject<IDbTableProjection> implements IDbTable {

	private final boolean temporary;
	/**
	 * Package-private so that DbSpace.merge can pass the list to mergeDbObjects and iterate the
	 * indexes without a copy.
	 */
	final List<DbColumn> columns = Lists.newArrayList();
	final List<DbIndex> indexes = Lists.newArrayList();

	public DbTable(DbPosition position, IDbTableProjection projection, boolean temporary)
	{
		super(position, projection);
		this.temporary = temporary;
	}

	@Override public boolean isTemporary()
	{
		return temporary;
	}

	@Override public List<IDbColumn> getColumns()
	{
		return ImmutableList.<IDbColumn>copyOf(columns);
	}

	@Override public List<IDbIndex> getIndexes()
	{
		return ImmutableList.<IDbIndex>copyOf(indexes);
	}

	@Override public IDbColumn addColumn(DbPosition position, IDbColumnProjection columnProjection)
	{
		DbColumn column = new DbColumn(position, columnProjection, false);
		columns.add(column);
		return column;
	}

	@Override public IDbColumn addTemporaryColumn(IDbColumnProjection columnProjection)
	{
		// A temporary column always gets the TARGET position.
		DbColumn column = new DbColumn(DbPosition.TARGET, columnProjection, true);
		columns.add(column);
		return column;
	}

	@Override public void removeColumn(IDbColumn column)
	{
		// findObject resolves the interface to the stored DbColumn, so the remove matches the
		// instance held in the list.
		columns.remove(findObject(columns, column));
	}

	@Override public IDbIndex addIndex(DbPosition position, IDbIndexProjection indexProjection)
	{
		DbIndex index = new DbIndex(position, indexProjection);
		indexes.add(index);
		return index;
	}

	@Override public void removeIndex(IDbIndex index)
	{
		indexes.remove(findObject(indexes, index));
	}

	/** Takes over the merged-in table's columns and indexes after its own ones. */
	@Override protected void internalMerge(DbObject<IDbTableProjection> sourceDbObject)
	{
		// The cast assumes the other object is a DbTable. A table with columns [A, B] merging one
		// with [C] ends up with [A, B, C].
		DbTable source = (DbTable) sourceDbObject;
		columns.addAll(source.columns);
		indexes.addAll(source.indexes);
	}
}
