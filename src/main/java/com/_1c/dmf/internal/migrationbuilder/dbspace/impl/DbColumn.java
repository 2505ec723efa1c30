/*
 * Column kept in a DbObject map from DbPosition to column projection, adding only a temporary flag
 * that is fixed at construction and reported by isTemporary.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;

public class DbColumn extends DbObject<IDbColumnProjection> implements IDbColumn {

	/**
	 * Unlike DbIndex, which always reports false, a column's temporariness is chosen by the
	 * caller.
	 */
	private final boolean temporary;

	public DbColumn(DbPosition position, IDbColumnProjection projection, boolean temporary)
	{
		super(position, projection);
		this.temporary = temporary;
	}

	@Override public boolean isTemporary()
	{
		return temporary;
	}
}
