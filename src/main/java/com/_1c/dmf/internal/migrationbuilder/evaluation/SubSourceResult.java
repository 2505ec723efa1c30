package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;

/**
 * A sub source result.
 * 
 * @param <E> type of expression data (SqlExpression or Function)
 * @param <SS> type of SubSource (SelectTableSource or Function)
 */
public class SubSourceResult<E, SS> {
	/**
	 * Factory method for SubSourceResult.
	 */
	public static <E, SS> SubSourceResult<E, SS> 
	subSourceResult(SS subSource, Table<String, DataTypeColumnKind, E> subSourceExpressions) {
		// The copy means later changes to the caller's table do not show here.
		// ImmutableTable.copyOf throws on a null table before the constructor check runs.
		return new SubSourceResult<>(subSource, ImmutableTable.copyOf(subSourceExpressions));
	}

	private SubSourceResult(SS subSource, ImmutableTable<String, DataTypeColumnKind, E> subSourceExpressions) {
		Preconditions.checkNotNull(subSource, "subSource must not be null");
		Preconditions.checkNotNull(subSourceExpressions, "subSourceExpressions must not be null");
		this.subSource = subSource;
		this.subSourceExpressions = subSourceExpressions;
	}
	
	/**
	 * Returns sub source.
	 */
	public SS getSubSource() {
		return subSource;
	}
	
	/**
	 * Returns sub source expressions.
	 */
	public ImmutableTable<String, DataTypeColumnKind, E> getSubSourceExpressions() {
		return subSourceExpressions;
	}
	
	private final SS subSource;
	private final ImmutableTable<String, DataTypeColumnKind, E> subSourceExpressions;
}
