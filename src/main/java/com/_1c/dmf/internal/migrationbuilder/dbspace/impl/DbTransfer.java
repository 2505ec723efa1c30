/*
 * Describes the filling of one target table in two parallel forms. The Java form has a Source,
 * per-column IRow functions and a Predicate filter; the SQL form has a TableSource, per-column
 * SqlExpressions and a filter expression. An update table reference, set by DbSpace.merge, marks
 * the transfer as intra-table. The columns set is the union of both forms in insertion order:
 * addColumn and setColumnExpression add to it, and removeColumn clears a column from the set and
 * both maps. DbSpace calls processSql to re-clone the SQL parts after tables or columns are
 * replaced.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialCloneSqlVisitor;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.Source;
import com._1c.dmf.sourceframework.visitor.CloneSqlSourceVisitor;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/** Transfer into a table: a Java description (row source, column functions, filter) and an optional SQL one. */
public class DbTransfer implements IDbTransfer {

	/**
	 * DbSpace.getTransfers(IDbTable) compares this field by reference.
	 */
	private final IDbTable targetTable;
	/**
	 * Stays null until DbSpace.merge sets it, and a null value means the transfer is not
	 * intra-table.
	 */
	private DbTableReference updateTableReference;
	private Source rowSource;
	private TableSource sqlRowSource;
	private Predicate<IRow> filter;
	private SqlExpression filterExpression;
	/**
	 * Keeps the order of first addition. Adding a column that is already present does not move it.
	 */
	private final Set<IDbColumn> columns = Sets.newLinkedHashSet();
	/**
	 * A HashMap without order; column order always comes from the columns set.
	 */
	private final Map<IDbColumn, Function<IRow, ConstantSqlExpression>> functions = Maps.newHashMap();
	private final Map<IDbColumn, SqlExpression> expressions = Maps.newLinkedHashMap();

	public DbTransfer(IDbTable targetTable)
	{
		Preconditions.checkNotNull(targetTable, "targetTable must not be null");
		this.targetTable = targetTable;
	}

	@Override public IDbTable getTargetTable()
	{
		return targetTable;
	}

	@Override public boolean isIntraTable()
	{
		return updateTableReference != null;
	}

	@Override @Nullable public DbTableReference getUpdateTableReference()
	{
		return updateTableReference;
	}

	/**
	 * Package-private so that only DbSpace.merge sets the reference. A null argument is rejected,
	 * so the reference cannot be cleared once set.
	 */
	void setUpdateTableReference(DbTableReference updateTableReference)
	{
		Preconditions.checkNotNull(updateTableReference, "updateTableReference must not be null");
		this.updateTableReference = updateTableReference;
	}

	@Override @Nullable public Source getRowSource()
	{
		return rowSource;
	}

	@Override public void setRowSource(Source rowSource)
	{
		Preconditions.checkNotNull(rowSource, "rowSource must not be null");
		this.rowSource = rowSource;
	}

	@Override public boolean hasSqlRowSource()
	{
		return sqlRowSource != null;
	}

	@Override public TableSource getSqlRowSource()
	{
		// Returns null when hasSqlRowSource() is false.
		return sqlRowSource;
	}

	@Override public void setSqlRowSource(TableSource sqlRowSource)
	{
		Preconditions.checkNotNull(sqlRowSource, "sqlRowSource must not be null");
		this.sqlRowSource = sqlRowSource;
	}

	@Override public Set<IDbColumn> getColumns()
	{
		return ImmutableSet.copyOf(columns);
	}

	@Override public boolean isFiltered()
	{
		// True when either the Java predicate or the SQL filter expression is set.
		return filter != null || filterExpression != null;
	}

	@Override public boolean hasFilterSqlExpression()
	{
		return filterExpression != null;
	}

	@Override @Nullable public Predicate<IRow> getFilter()
	{
		return filter;
	}

	@Override public void setFilter(Predicate<IRow> filter)
	{
		Preconditions.checkNotNull(filter, "filter must not be null");
		this.filter = filter;
	}

	@Override @Nullable public SqlExpression getFilterExpression()
	{
		return filterExpression;
	}

	@Override public void setFilterExpression(SqlExpression expression)
	{
		Preconditions.checkNotNull(expression, "expression must not be null");
		this.filterExpression = expression;
	}

	@Override public boolean hasSqlExpression(IDbColumn column)
	{
		return expressions.containsKey(column);
	}

	@Override public Function<IRow, ConstantSqlExpression> getColumnFunction(IDbColumn dbColumn)
	{
		// A column that only has an SQL expression fails here with IllegalArgumentException.
		Preconditions.checkArgument(functions.containsKey(dbColumn), "Transfer into %s has no function for column %s", targetTable, dbColumn);
		return functions.get(dbColumn);
	}

	@Override public SqlExpression getColumnExpression(IDbColumn dbColumn)
	{
		Preconditions.checkArgument(expressions.containsKey(dbColumn), "Transfer into %s has no expression for column %s", targetTable, dbColumn);
		return expressions.get(dbColumn);
	}

	@Override public void setColumnExpression(IDbColumn dbColumn, SqlExpression sqlExpression)
	{
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		Preconditions.checkNotNull(sqlExpression, "sqlExpression must not be null");
		// Replaces any earlier expression for the column. A column already in the set keeps its
		// position.
		expressions.put(dbColumn, sqlExpression);
		columns.add(dbColumn);
	}

	@Override public void addColumn(IDbColumn dbColumn, Function<IRow, ConstantSqlExpression> columnFunction)
	{
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		Preconditions.checkNotNull(columnFunction, "columnFunction must not be null");
		functions.put(dbColumn, columnFunction);
		columns.add(dbColumn);
	}

	@Override public void removeColumn(IDbColumn dbColumn)
	{
		// An absent column throws IllegalArgumentException before either map is touched.
		Preconditions.checkArgument(columns.remove(dbColumn), "Transfer into %s has no column %s", targetTable, dbColumn);
		functions.remove(dbColumn);
		expressions.remove(dbColumn);
	}

	/** Re-clones all SQL of this transfer; Java functions and predicates are left as they are. */
	void processSql(SpecialCloneSqlVisitor visitor, CloneSqlSourceVisitor sourceVisitor)
	{
		if (rowSource != null) {
			rowSource = sourceVisitor.visit(rowSource);
		}
		if (sqlRowSource != null) {
			sqlRowSource = visitor.visit(sqlRowSource);
		}
		if (updateTableReference != null) {
			// The cast assumes the visitor returns a DbTableReference for a DbTableReference, as
			// the visitor built in DbSpace.merge does.
			updateTableReference = (DbTableReference) visitor.visit((TableSource) updateTableReference);
		}
		if (filterExpression != null) {
			filterExpression = visitor.visit(filterExpression);
		}
		// replaceAll keeps the entries in their LinkedHashMap order.
		expressions.replaceAll((c, e) -> visitor.visit(e));
	}
}
