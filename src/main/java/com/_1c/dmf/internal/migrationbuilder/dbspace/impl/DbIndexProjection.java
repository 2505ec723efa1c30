/*
 * Describes an index: a fixed name, unique and clustered flags that start false, and an ordered
 * list of IDbColumn references that can grow. add and addAll append columns, and replaceAllColumns
 * rewrites them in place. equalsExceptNames compares everything but the name, and equals adds the
 * name check on top of it.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

public class DbIndexProjection implements IDbIndexProjection {

	private final SqlIdentifier name;
	private boolean unique = false;
	private boolean clustered = false;
	/**
	 * Order matters here: both equality checks use List.equals, so the same columns in a different
	 * order make a different index.
	 */
	private final List<IDbColumn> columns = Lists.newArrayList();

	public DbIndexProjection(SqlIdentifier name)
	{
		Preconditions.checkNotNull(name, "name must not be null");
		this.name = name;
	}

	@Override public SqlIdentifier getName()
	{
		return name;
	}

	@Override public List<IDbColumn> getColumns()
	{
		// Returns a snapshot, so later add or replace calls do not change a list that was already
		// handed out.
		return ImmutableList.copyOf(columns);
	}

	@Override public boolean isUnique()
	{
		return unique;
	}

	@Override public boolean isClustered()
	{
		return clustered;
	}

	@Override public void setUnique(boolean unique)
	{
		this.unique = unique;
	}

	@Override public void setClustered(boolean clustered)
	{
		this.clustered = clustered;
	}

	@Override public void addAll(Collection<IDbColumn> columns)
	{
		Preconditions.checkNotNull(columns, "columns must not be null");
		this.columns.addAll(columns);
	}

	@Override public void add(IDbColumn column)
	{
		Preconditions.checkNotNull(column, "column must not be null");
		columns.add(column);
	}

	@Override public void replaceAllColumns(UnaryOperator<IDbColumn> operator)
	{
		// Each element is replaced by the operator's result at the same index, so size and order
		// stay the same.
		columns.replaceAll(operator);
	}

	@Override public boolean equalsExceptNames(@Nullable IDbIndexProjection other)
	{
		// Columns are compared element by element with their own equals. A null other gives false
		// rather than an exception.
		return other != null &&
				unique == other.isUnique() &&
				clustered == other.isClustered() &&
				columns.equals(other.getColumns());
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
		if (!(o instanceof DbIndexProjection)) {
			return false;
		}
		DbIndexProjection that = (DbIndexProjection) o;
		return name.equals(that.name) && equalsExceptNames(that);
	}

	@Override public int hashCode()
	{
		// The name is included, so two indexes that differ only in name are unequal and will
		// usually hash differently.
		int result = name.hashCode();
		result = 31 * result + (unique ? 1 : 0);
		result = 31 * result + (clustered ? 1 : 0);
		result = 31 * result + columns.hashCode();
		return result;
	}
}
