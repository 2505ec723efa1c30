/*
 * Base for objects whose state is split across database positions: each instance maps every
 * DbPosition it appears in to one projection, starting with the one given to the constructor.
 * addProjection, moveProjection, replaceProjection, deleteProjection and projectOn first check
 * presence through presentIn and throw IllegalArgumentException when the object is already in, or
 * missing from, the expected position. The static helpers find objects by identity in a caller's
 * collection and merge two of them, removing the source from the collection and copying its
 * positions into the target.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectProjection;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class DbObject<T extends IDbObjectProjection> implements IDbObject<T> {

	/**
	 * Keyed by the enum, so keySet and toString iterate in declaration order.
	 */
	private Map<DbPosition, T> projections = Maps.newEnumMap(DbPosition.class);

	protected DbObject(DbPosition position, T projection)
	{
		Preconditions.checkNotNull(position, "position must not be null");
		Preconditions.checkNotNull(projection, "projection must not be null");
		projections.put(position, projection);
	}

	@Override public void addProjection(DbPosition position, T projection)
	{
		Preconditions.checkNotNull(projection, "projection must not be null");
		// presentIn also rejects a null position with NullPointerException before the map is
		// touched.
		Preconditions.checkArgument(!presentIn(position), "This object %s must not present in position %s", this, position);
		projections.put(position, projection);
	}

	@Override public void moveProjection(DbPosition from, DbPosition to)
	{
		Preconditions.checkNotNull(from, "from must not be null");
		// A null to passes this check and the next, then fails in presentIn(to) with
		// NullPointerException.
		Preconditions.checkArgument(!from.equals(to), "from must not equal to");
		Preconditions.checkArgument(presentIn(from), "This object %s must present in position %s", this, from);
		Preconditions.checkArgument(!presentIn(to), "This object %s must not present in position %s", this, to);
		// Reads from the source position before removing it, so the object keeps the same number
		// of positions after the move.
		projections.put(to, projections.get(from));
		projections.remove(from);
	}

	@Override public void replaceProjection(DbPosition position, T projection)
	{
		Preconditions.checkNotNull(projection, "projection must not be null");
		Preconditions.checkArgument(presentIn(position), "This object %s must present in position %s", this, position);
		projections.put(position, projection);
	}

	@Override public void deleteProjection(DbPosition position)
	{
		Preconditions.checkArgument(presentIn(position), "This object %s must present in position %s", this, position);
		// May leave the map empty; after that, presentIn is false for every position and toString
		// returns an empty string.
		projections.remove(position);
	}

	@Override public boolean presentIn(DbPosition position)
	{
		Preconditions.checkNotNull(position, "position must not be null");
		return projections.containsKey(position);
	}

	@Override public boolean presentOnlyIn(DbPosition position)
	{
		Preconditions.checkNotNull(position, "position must not be null");
		// True only when this position is the single entry, so an object present in two positions
		// gives false for both.
		return projections.containsKey(position) && projections.size() == 1;
	}

	@Override public T projectOn(DbPosition position)
	{
		Preconditions.checkArgument(presentIn(position), "This object %s must present in position %s", this, position);
		return projections.get(position);
	}

	@Override public String toString()
	{
		// Each projection is followed by its position in parentheses and joined by commas, e.g.
		// two positions give "name(POS1), name(POS2)".
		return Joiner.on(", ")
				.join(projections.keySet().stream()
				.map(p -> projectOn(p) + "(" + p + ")")
				.iterator());
	}

	protected final void merge(DbObject<T> sourceDbObject)
	{
		Preconditions.checkNotNull(sourceDbObject, "sourceDbObject must not be null");
		// The positions must not overlap, so putAll below never overwrites a projection the target
		// already has.
		Preconditions.checkArgument(Sets.intersection(sourceDbObject.projections.keySet(), projections.keySet()).isEmpty(),
				"Intersection of this (%s) positions and sourceDbObject positions (%s) must be empty", this, sourceDbObject);
		// The subclass hook runs before the copy, so an override still sees only this object's own
		// positions.
		internalMerge(sourceDbObject);
		projections.putAll(sourceDbObject.projections);
	}

	protected void internalMerge(DbObject<T> sourceDbObject)
	{
		// nothing to do
	}

	public static <P extends IDbObjectProjection, O extends DbObject<P>> O mergeDbObjects(Collection<O> list, IDbObject<P> sourceObject, IDbObject<P> targetObject)
	{
		Preconditions.checkNotNull(list, "list must not be null");
		Preconditions.checkNotNull(sourceObject, "sourceObject must not be null");
		Preconditions.checkNotNull(targetObject, "targetObject must not be null");
		// The classes shown inherit Object.equals, so this rejects merging an object into itself.
		Preconditions.checkArgument(!sourceObject.equals(targetObject), "sourceObject and targetObject must not equal");

		O sourceDbObject = findObject(list, sourceObject);
		O targetDbObject = findObject(list, targetObject);

		// The source is removed before merge runs, so it is already gone from the collection if
		// merge then rejects overlapping positions.
		list.remove(sourceDbObject);
		targetDbObject.merge(sourceDbObject);

		return targetDbObject;
	}

	public static <O> O findObject(Collection<O> list, Object obj)
	{
		Preconditions.checkNotNull(list, "list must not be null");
		Preconditions.checkNotNull(obj, "obj must not be null");
		// Matches by reference (==), not equals, so an equal but distinct instance is not found.
		// Throws NoSuchElementException when no element matches.
		return list.stream().filter(c -> c == obj)
				.findAny()
				.orElseThrow(() -> new NoSuchElementException(IMessagesList.Messages.collection_does_not_contain_object(obj)));
	}
}
