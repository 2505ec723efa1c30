/*
 * Holds a column's name, its ColumnDefinition and a computed flag. The name and the flag are
 * fixed, while setColumnDefinition can swap the definition later. Equality and hashing cover all
 * three fields, and toString shows only the name.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com.google.common.base.Preconditions;

public class DbColumnProjection implements IDbColumnProjection {

	private final SqlIdentifier name;
	/**
	 * Not final, unlike the other two fields. The null check in setColumnDefinition keeps the
	 * constructor's non-null rule, so equals and hashCode can dereference it without a guard.
	 */
	private ColumnDefinition columnDefinition;
	private final boolean computed;

	public DbColumnProjection(SqlIdentifier name, ColumnDefinition columnDefinition, boolean computed)
	{
		Preconditions.checkNotNull(name, "name must not be null");
		Preconditions.checkNotNull(columnDefinition, "columnDefinition must not be null");
		this.name = name;
		this.columnDefinition = columnDefinition;
		this.computed = computed;
	}


	@Override public SqlIdentifier getName()
	{
		return name;
	}

	@Override public ColumnDefinition getColumnDefinition()
	{
		return columnDefinition;
	}

	@Override public void setColumnDefinition(ColumnDefinition columnDefinition)
	{
		Preconditions.checkNotNull(columnDefinition, "columnDefinition must not be null");
		this.columnDefinition = columnDefinition;
	}

	@Override public boolean isComputed()
	{
		return computed;
	}

	@Override public String toString()
	{
		return getName().toString();
	}

	@Override public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (!(o instanceof DbColumnProjection)) {
			return false;
		}

		DbColumnProjection that = (DbColumnProjection) o;

		// The boolean is compared first, then the name, then the definition, so two projections
		// with the same name but different definitions are unequal.
		if (computed != that.computed) {
			return false;
		}
		if (!name.equals(that.name)) {
			return false;
		}
		return columnDefinition.equals(that.columnDefinition);
	}

	@Override public int hashCode()
	{
		// Combines the same three fields that equals compares, using the usual 31 multiplier, so
		// equal projections hash alike.
		int result = name.hashCode();
		result = 31 * result + columnDefinition.hashCode();
		result = 31 * result + (computed ? 1 : 0);
		return result;
	}
}
