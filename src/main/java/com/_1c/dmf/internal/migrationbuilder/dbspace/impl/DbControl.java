/*
 * Gathers what a data check needs. A critical flag and static info are fixed at construction,
 * while a Source and a list of row-to-value functions are supplied later through setControlSource
 * and addColumn. Until setControlSource is called, getControlSource returns null.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbControl;
import com._1c.dmf.model.ControlStaticInfo;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.Source;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class DbControl implements IDbControl {

	private final boolean critical;
	private final ControlStaticInfo staticInfo;

	private Source controlSource;
	/**
	 * Functions stay in the order they were added, and neither duplicates nor nulls are rejected.
	 */
	private List<Function<IRow, Object>> controlColumns = Lists.newArrayList();

	public DbControl(boolean critical, ControlStaticInfo staticInfo)
	{
		Preconditions.checkNotNull(staticInfo, "staticInfo must not be null");
		this.critical = critical;
		this.staticInfo = staticInfo;
	}

	@Override public boolean isCritical()
	{
		return critical;
	}

	@Override public ControlStaticInfo getControlCode()
	{
		return staticInfo;
	}

	@Override public Source getControlSource()
	{
		return controlSource;
	}

	@Override public List<Function<IRow, Object>> getControlColumns()
	{
		// Read-only view over the live list: later addColumn calls show through it, but callers
		// cannot add or remove through it.
		return Collections.unmodifiableList(controlColumns);
	}

	@Override public void setControlSource(Source controlSource)
	{
		Preconditions.checkNotNull(controlSource, "controlSource must not be null");
		this.controlSource = controlSource;
	}

	@Override public void addColumn(Function<IRow, Object> controlColumn)
	{

		controlColumns.add(controlColumn);
	}
}
