/*
 * Combines two function source holders, left and right, into one joined source. Column readers
 * from either child are wrapped to read from the matching part of the joined row, both for
 * requested columns and for separators. createSource evaluates the join condition in a context
 * built with this holder. For every separator that both children have, it adds a rule that the
 * left and right separator values be equal before the children's sources are joined. The separator
 * list is the union of the children's lists, fixed at construction.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function;

import com._1c.dmf.common.Pair;
import com._1c.dmf.common.V8Objects;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.JoinedSources;
import com._1c.dmf.source.Source;
import com._1c.dmf.source.Sources;
import com._1c.dmf.source.columns.Columns;
import com._1c.dmf.source.columns.JoinPartColumn;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Реализация {@link IFunctionSourceHolder}, объединяющая данные двух холдеров.
 * 
 */
public class FunctionJoinedSourcesHolder implements IFunctionSourceHolder {

    private final JoinedSources.JoinType type;

    private final IFunctionSourceHolder left;
    private final IFunctionSourceHolder right;

    private final BooleanExpression joinCondition;

    /**
     * An ImmutableList copy made once in the constructor and returned as is by getSeparatorList.
     */
    private final ImmutableList<SeparatorColumnInfo> separatorList;

    private final IEvaluationContextFactory contextFactory;

    /**
     * @param type тип соединения
     * @param left первый холдер
     * @param right второй холдер
     * @param joinCondition условие соединения
     * @param contextFactory фабрика для создания контекстов для вычисления выражений
     */
    public FunctionJoinedSourcesHolder(JoinedSources.JoinType type, IFunctionSourceHolder left,
            IFunctionSourceHolder right, BooleanExpression joinCondition, IEvaluationContextFactory contextFactory) {
        Preconditions.checkNotNull(type, "type must not be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(left, "left must not be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(right, "right must not be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(joinCondition, "joinCondition must not be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(contextFactory, "contextFactory must not be null"); //$NON-NLS-1$

        this.type = type;
        this.left = left;
        this.right = right;
        this.joinCondition = joinCondition;
        this.contextFactory = contextFactory;

        this.separatorList =
                ImmutableList.copyOf(SeparatorColumnInfo.union(left.getSeparatorList(), right.getSeparatorList()));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Source createSource() {
        // The condition is evaluated in a context made for this holder, and the result is used as
        // a row predicate; the raw cast covers the context's generic return type.
        Predicate<IRow> conditionPredicate =
                (Predicate) this.contextFactory.createFunctionContext(this).evaluate(this.joinCondition); // NOSONAR

        // условие соединения с учетом сепараторов
        Predicate<IRow> conditionPredicateWithSeparators = conditionPredicate;

        // список сепараторов, присутствующих в обоих источниках
        Set<SeparatorColumnInfo> commonSeparators = Sets.intersection(Sets.newHashSet(this.left.getSeparatorList()),
                Sets.newHashSet(this.right.getSeparatorList()));

        // With no common separators, the plain condition is used as is.
        if (!commonSeparators.isEmpty()) {
            // пары функций-сепараторов из левого и правого источников
            List<Pair<Function<IRow, Object>, Function<IRow, Object>>> functionPairs = commonSeparators.stream()
                    .map(sci -> Pair.pair(
                            columnFunction(
                                    JoinPartColumn.Part.LEFT,
                                    this.left.getSourceSeparator(sci.getDataTypeColumnKind(), sci.getSeparatorId())),
                            columnFunction(
                                    JoinPartColumn.Part.RIGHT,
                                    this.right.getSourceSeparator(sci.getDataTypeColumnKind(), sci.getSeparatorId()))))
                    .collect(Collectors.toList());

            // A row passes only if the original condition holds and every pair gives equal values
            // by V8Objects.valueEquals. For instance, with one common separator whose left value
            // is 5 and right value is 7, the row is rejected even if the condition is true.
            conditionPredicateWithSeparators =
                    (Predicate<IRow> & Serializable) row -> // тут приведение типа нужно явно
                    conditionPredicate.test(row) && functionPairs.stream()
                            .allMatch(pair -> V8Objects.valueEquals(pair.getFirst().apply(row),
                                    pair.getSecond().apply(row)));
        }

        // The child sources are built only after the predicate is ready, and each child builds its
        // own source.
        return Sources.joinedSources(this.type,
                this.left.createSource(),
                this.right.createSource(),
                conditionPredicateWithSeparators);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DataTypeColumnInfo> Function<IRow, Object> createFromRow(RowSource rowSource, T info) {
        // Left is checked first, so a row source owned by both children resolves to the left part.
        if (this.left.isOwnerOf(rowSource)) {
            return columnFunction(JoinPartColumn.Part.LEFT, this.left.createFromRow(rowSource, info));
        } else if (this.right.isOwnerOf(rowSource)) {
            return columnFunction(JoinPartColumn.Part.RIGHT, this.right.createFromRow(rowSource, info));
        }

        // Reached only when neither child owns the row source, which fails with
        // MigrationBuilderException.
        throw new MigrationBuilderException(IMessagesList.Messages.column_info_does_not_belong_to_source_holder(info));
    }

    @SuppressWarnings("unchecked")
    @Override
    public SubSourceResult<Function<IRow, Object>, Function<IRow, IRowSet>> createSubSource(RowSource rowSource,
            Map<String, Expression> expressions) {
        // Sub-sources are not supported over a join, and this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isOwnerOf(RowSource rowSource) {
        return this.left.isOwnerOf(rowSource) || this.right.isOwnerOf(rowSource);
    }

    @Override
    public List<SeparatorColumnInfo> getSeparatorList() {
        return this.separatorList;
    }

    @Override
    public Function<IRow, Object> getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
        // The lookup searches the children's own lists rather than the union. The left child wins
        // when both have a separator with this kind and id, and NoSuchElementException follows if
        // neither has it.
        if (this.left.getSeparatorList().stream()
                .anyMatch(sci -> sci.getDataTypeColumnKind().equals(columnKind)
                        && sci.getSeparatorId().equals(separatorId))) {
            return columnFunction(JoinPartColumn.Part.LEFT, this.left.getSourceSeparator(columnKind, separatorId));
        }

        if (this.right.getSeparatorList().stream()
                .anyMatch(sci -> sci.getDataTypeColumnKind().equals(columnKind)
                        && sci.getSeparatorId().equals(separatorId))) {
            return columnFunction(JoinPartColumn.Part.RIGHT, this.right.getSourceSeparator(columnKind, separatorId));
        }

        throw new NoSuchElementException(IMessagesList.Messages.source_holder_has_no_separator(separatorId, columnKind));
    }

    @SuppressWarnings("unchecked")
    private Function<IRow, Object> columnFunction(JoinPartColumn.Part joinPart, Function<IRow, Object> function) {
        // Passes the child's reader and its side to Columns.joinPart and reads the resulting
        // column from the joined row; the cast keeps the lambda serializable.
        return (Function<IRow, Object> & Serializable) row -> row.getObject(Columns.joinPart(joinPart, function));
    }
}
