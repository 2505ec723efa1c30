/*
 * Wraps another source holder and passes every call through unchanged, except for separators whose
 * IDs are in the disabled set. getSeparatorList drops those separators from the delegate's list.
 * getSourceSeparator refuses a disabled ID before it reaches the delegate. The ID set is kept as
 * given rather than copied, so later changes to that set change which separators are hidden.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Base implementation which hides selected separations.
 */
public class BaseDisableSeparationSourceHolder<E, SS> implements ISourceHolder<E, SS> {

	/**
	 * IDs to hide; an empty set makes this wrapper behave exactly like the delegate.
	 */
	private final Set<UUID> disabledSeparatorIds;

	/**
	 * Delegate that receives every call, including separator lookups for IDs that are not
	 * disabled.
	 */
	private final ISourceHolder<E, SS> sourceHolder;

	/**
	 * Creates separation disabler.
	 * @param disabledSeparatorIds hidden separator IDs
	 * @param sourceHolder underlying source holder
	 */
	public BaseDisableSeparationSourceHolder(Set<UUID> disabledSeparatorIds, ISourceHolder<E, SS> sourceHolder) {

		Preconditions.checkNotNull(disabledSeparatorIds, "disabledSeparatorIds must not be null");
		Preconditions.checkNotNull(sourceHolder, "sourceHolder must not be null");

		this.disabledSeparatorIds = disabledSeparatorIds;
		this.sourceHolder = sourceHolder;
	}

	@Override
	public <T extends DataTypeColumnInfo> E createFromRow(RowSource rowSource, T info) {
		return sourceHolder.createFromRow(rowSource, info);
	}

	@Override
	public SubSourceResult<E, SS> createSubSource(RowSource rowSource, Map<String, Expression> expressions) {
		return sourceHolder.createSubSource(rowSource, expressions);
	}

	@Override
	public boolean isOwnerOf(RowSource rowSource) {
		return sourceHolder.isOwnerOf(rowSource);
	}

	@Override
	public List<SeparatorColumnInfo> getSeparatorList() {
		// A new list is built on each call, keeping the delegate's order; for example, delegate
		// separators s1, s2, s3 with s2 disabled give s1, s3.
		return sourceHolder.getSeparatorList().stream()
				.filter(sci -> !disabledSeparatorIds.contains(sci.getSeparatorId()))
				.collect(Collectors.toList());
	}

	@Override
	public E getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {

		// Fails with IllegalArgumentException, so callers must only ask for IDs that
		// getSeparatorList still reports.
		Preconditions.checkArgument(!disabledSeparatorIds.contains(separatorId), "Separator %s is disabled",
				separatorId);

		return sourceHolder.getSourceSeparator(columnKind, separatorId);
	}
}
