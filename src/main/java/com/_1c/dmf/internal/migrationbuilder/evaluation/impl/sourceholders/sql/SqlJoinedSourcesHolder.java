/*
 * Combines two SQL source holders into one that builds a JOIN of their table sources. Requests for
 * row columns go to whichever side owns the row source, and separator requests go to whichever
 * side lists the separator, with the left side checked first. The ON clause is the model join
 * condition, evaluated through a context wrapped around this holder. Equality tests for each
 * separator that both sides share are ANDed onto it. The reported separator list is the union of
 * both sides' lists, computed once at construction.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.JoinedTable.JoinType;
import com._1c.dmf.sql.operators.SelectTableSource;
import com._1c.dmf.sql.operators.SqlOperators;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * Implementation of {@link ISqlSourceHolder} for two joined sources.
 */
public class SqlJoinedSourcesHolder implements ISqlSourceHolder {

	private final JoinType joinType;
	private final ISqlSourceHolder left;
	private final ISqlSourceHolder right;
	private final BooleanExpression joinCondition;
	/**
	 * Union of both sides' separator lists, fixed in the constructor and returned as is by
	 * getSeparatorList.
	 */
	private final ImmutableList<SeparatorColumnInfo> separatorList;
	private final IChangesModelMapping mapping;
	private final ISourceHolderFactory sourceHolderFactory;
	private final IEvaluationContextFactory contextFactory;

	/**
	 * Constructor
	 * 
	 * @param joinType {@link JoinType}
	 * @param left {@link ISqlSourceHolder} of left joined source
	 * @param right {@link ISqlSourceHolder} of right joined source
	 * @param joinCondition {@link BooleanExpression} joinCondition
	 * @param mapping {@link IChangesModelMapping}
	 * @param sourceHolderFactory {@link ISourceHolderFactory}
	 * @param contextFactory {@link IEvaluationContextFactory}
	 */
	public SqlJoinedSourcesHolder(JoinType joinType, ISqlSourceHolder left, ISqlSourceHolder right,
			BooleanExpression joinCondition, IChangesModelMapping mapping,
			ISourceHolderFactory sourceHolderFactory, IEvaluationContextFactory contextFactory) {
		checkNotNull(joinType, "joinType must not be null"); //$NON-NLS-1$
		checkNotNull(left, "left must not be null"); //$NON-NLS-1$
		checkNotNull(right, "right must not be null"); //$NON-NLS-1$
		checkNotNull(joinCondition, "joinCondition must not be null"); //$NON-NLS-1$
		checkNotNull(mapping, "mapping must not be null"); //$NON-NLS-1$
		checkNotNull(sourceHolderFactory, "sourceHolderFactory must not be null"); //$NON-NLS-1$
		checkNotNull(contextFactory, "contextFactory must not be null"); //$NON-NLS-1$

		this.joinType = joinType;
		this.left = left;
		this.right = right;
		this.joinCondition = joinCondition;
		this.mapping = mapping;
		this.sourceHolderFactory = sourceHolderFactory;
		this.contextFactory = contextFactory;
		// Copied into an immutable list so callers of getSeparatorList cannot alter it.
		this.separatorList = ImmutableList.copyOf(
				SeparatorColumnInfo.union(left.getSeparatorList(), right.getSeparatorList()));
	}

	@Override
	public boolean isOwnerOf(RowSource rowSource) {
		// A row source belongs to the join when either side owns it, so nested joins answer by
		// recursing into their own sides.
		return left.isOwnerOf(rowSource) || right.isOwnerOf(rowSource);
	}

	@Override
	public TableSource createTableSource() {
		// The condition is evaluated in a context over this holder, wrapped by the factory, so
		// column references to either side resolve through createFromRow below.
		final SqlExpression refJoinCondition = contextFactory.createSqlContext(sourceHolderFactory.wrap(this, mapping))
				.evaluate(joinCondition);
		// Separators equal by SeparatorColumnInfo equality on both sides become left = right terms
		// folded onto the evaluated condition with AND. For example, shared A and B give cond AND
		// A-eq AND B-eq in the hash set's iteration order. With no shared separator the condition
		// is left unchanged.
		SqlExpression sqlJoinCondition = Sets.intersection(
				Sets.newHashSet(left.getSeparatorList()),
				Sets.newHashSet(right.getSeparatorList()))
				.stream()
				.map(si -> SqlExpressions.eq(
						left.getSourceSeparator(si.getDataTypeColumnKind(), si.getSeparatorId()),
						right.getSourceSeparator(si.getDataTypeColumnKind(), si.getSeparatorId())))
				.reduce(refJoinCondition, SqlExpressions::and);
		return SqlOperators.join(
				left.createTableSource(),
				joinType,
				right.createTableSource(),
				SqlOperators.on(sqlJoinCondition));
	}

	@Override
	public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource rowSource, T info) {
		// Left is tried first, so a row source both sides claim is read from the left; anything
		// else goes to the right side unchecked.
		if (left.isOwnerOf(rowSource)) {
			return left.createFromRow(rowSource, info);
		}
		return right.createFromRow(rowSource, info);
	}

	@Override
	public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(RowSource rowSource, Map<String, Expression> expressions) {
		// Joined holders do not build sub-sources; this always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SeparatorColumnInfo> getSeparatorList() {
		return separatorList;
	}

	@Override
	public SqlExpression getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
		// A match needs both column kind and id to agree; a pair listed on both sides is read from
		// the left.
		if (left.getSeparatorList().stream().anyMatch(
				sci -> sci.getDataTypeColumnKind().equals(columnKind) && sci.getSeparatorId().equals(separatorId))) {
			return left.getSourceSeparator(columnKind, separatorId);
		} else if (right.getSeparatorList().stream().anyMatch(
				sci -> sci.getDataTypeColumnKind().equals(columnKind) && sci.getSeparatorId().equals(separatorId))) {
			return right.getSourceSeparator(columnKind, separatorId);
		}
		// Neither side lists the pair, so the lookup fails with NoSuchElementException.
		throw new NoSuchElementException(IMessagesList.Messages.left_and_right_sources_do_not_contain_source_separator(separatorId, columnKind));
	}
}
