/*
 * Index kept in a DbObject map from DbPosition to index projection. Unlike DbColumn it takes no
 * temporary flag, and isTemporary always returns false.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;

public class DbIndex extends DbObject<IDbIndexProjection> implements IDbIndex {

	public DbIndex(DbPosition position, IDbIndexProjection projection)
	{
		super(position, projection);
	}

	@Override public boolean isTemporary()
	{
		return false;
	}

}
