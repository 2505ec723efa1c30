/*
 * A value object that names a table and records whether the table is local. Equality and the hash
 * use both fields, so two projections with the same name but different local flags are distinct.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTableProjection;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Preconditions;

public class DbTableProjection implements IDbTableProjection {

	private final SqlIdentifier name;
	private final boolean local;

	public DbTableProjection(SqlIdentifier name, boolean local)
	{
		Preconditions.checkNotNull(name, "name must not be null");
		this.name = name;
		this.local = local;
	}

	@Override public SqlIdentifier getName()
	{
		return name;
	}

	@Override public boolean isLocal()
	{
		return local;
	}

	@Override public String toString()
	{
		// Only the name is printed, so local and non-local projections of the same table look
		// identical in output.
		return getName().toString();
	}

	@Override public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (!(o instanceof DbTableProjection)) {
			return false;
		}
		DbTableProjection that = (DbTableProjection) o;
		return local == that.local && name.equals(that.name);
	}

	@Override public int hashCode()
	{
		// The hash is consistent with equals: it combines the name's hash with 1 for a local
		// projection and 0 otherwise.
		return 31 * name.hashCode() + (local ? 1 : 0);
	}
}
