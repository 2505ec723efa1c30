/*
 * Implements IDbObjectFactory by creating the concrete classes in this package: a DbSpace and new
 * table, column and index projections. Each call returns a fresh instance and passes its arguments
 * straight through, so DbColumnProjection and DbIndexProjection still reject a null name or column
 * definition with their own checks.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTableProjection;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.ColumnDefinition;

public class DbObjectFactory implements IDbObjectFactory {

	@Override public IDbSpace createDbSpace()
	{
		return new DbSpace();
	}

	@Override public IDbTableProjection createDbTable(SqlIdentifier name, boolean local)
	{
		return new DbTableProjection(name, local);
	}

	@Override public IDbColumnProjection createDbColumn(SqlIdentifier name, ColumnDefinition columnDefinition, boolean computed)
	{
		return new DbColumnProjection(name, columnDefinition, computed);
	}

	@Override public IDbIndexProjection createDbIndex(SqlIdentifier name)
	{
		return new DbIndexProjection(name);
	}
}
