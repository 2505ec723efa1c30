/*
 * Builds source holders for row-source model objects in two flavours, SQL and function.
 * createSqlSourceHolder dispatches on the row source's class and recurses into joins, multi
 * sources and separator-disabling wrappers. Each result is wrapped in ReferenceSourceHolderAdapter
 * and then SqlSubSourceAdapter. createFunctionSourceHolder first tries that SQL route and adapts
 * the outcome. Only when the SQL route throws UnsupportedEvaluableException does it build a native
 * function holder through its own dispatch. The injected constant generator, evaluation context
 * factory and type mapper, together with this factory, are passed into the holders it creates.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders;

import static com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.IMessagesList.Messages;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function.FixedDataSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function.FunctionDisableSeparationSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function.FunctionJoinedSourcesHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function.FunctionSourceHolderAdapter;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function.FunctionSubSourceAdapter;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function.QuerySourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql.EntityReferenceSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql.ExternalSqlFunctionAdapter;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql.MultiSourcesHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql.NamedRowSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql.ReferenceSourceHolderAdapter;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql.SqlDisableSeparationSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql.SqlJoinedSourcesHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql.SqlQuerySourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql.SqlSubSourceAdapter;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.rowsources.DisableSeparators;
import com._1c.dmf.model.rowsources.EntityReference;
import com._1c.dmf.model.rowsources.FixedData;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.JoinRowSource;
import com._1c.dmf.model.rowsources.MultiRowSource;
import com._1c.dmf.model.rowsources.NamedRowSource;
import com._1c.dmf.model.rowsources.QueryRowSource;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.source.JoinedSources;
import com._1c.dmf.sql.operators.JoinedTable;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceHolderFactory implements ISourceHolderFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceHolderFactory.class);
    /**
     * Used only on the function path, by the external SQL adapter and the function adapter over
     * SQL holders.
     */
    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Inject
    private IEvaluationContextFactory evaluationContextFactory;

    @Inject
    private IDataTypeMapper dataTypeMapper;

    /**
     * The optional external holder is handed to query holders and passed unchanged to every child
     * built by joins, multi sources and separator disabling.
     */
    @Override
    public ISqlSourceHolder createSqlSourceHolder(RowSource rowSource, IChangesModelMapping mapping,
                                                  @Nullable ISqlSourceHolder externalSourceHolder
    ) {
        Preconditions.checkNotNull(rowSource, "rowSource must not be null");
        Preconditions.checkNotNull(mapping, "mapping must not be null");

        ISqlSourceHolder result;
        // Delegates to createFromEntityReference, which casts to the wider EntityReference type.
        if (rowSource instanceof FromEntityReference) {
            result = createFromEntityReference((EntityReference) rowSource, mapping);
        } else if (rowSource instanceof QueryRowSource) {
            result = new SqlQuerySourceHolder((QueryRowSource) rowSource, externalSourceHolder, this,
                    evaluationContextFactory, dataTypeMapper, mapping);
        } else if (rowSource instanceof JoinRowSource) {
            final JoinRowSource joinRowSource = (JoinRowSource) rowSource;
            // The join type is converted before either child is built, so an unsupported type
            // fails before any recursion. The left child is created before the right.
            result = new SqlJoinedSourcesHolder(
                    sqlJoinType(joinRowSource),
                    createSqlSourceHolder(joinRowSource.getLeft(), mapping, externalSourceHolder),
                    createSqlSourceHolder(joinRowSource.getRight(), mapping, externalSourceHolder),
                    joinRowSource.getCondition(), mapping, this, evaluationContextFactory
            );
        } else if (rowSource instanceof MultiRowSource) {
            ImmutableList.Builder<ISqlSourceHolder> sourceHolders = ImmutableList.builder();
            // Collects separator IDs from children processed so far, so that any ID reported by
            // two children is caught. For example, with a first child {s1, s2} and a second child
            // {s2}, the intersection is {s2} and the exception names s2.
            Set<UUID> separators = Sets.newHashSet();
            for (RowSource rs : ((MultiRowSource) rowSource).getRowSources()) {
                final ISqlSourceHolder sourceHolder = createSqlSourceHolder(rs, mapping, externalSourceHolder);
                Set<UUID> sourceHolderSeparators = sourceHolder.getSeparatorList().stream()
                        .map(SeparatorColumnInfo::getSeparatorId)
                        .collect(Collectors.toSet());

                // Intersection is a live view, but it is only read here, before separators is
                // changed below.
                Set<UUID> intersectedSeparators = Sets.intersection(separators, sourceHolderSeparators);
                if (!intersectedSeparators.isEmpty()) {
                    throw new UnsupportedEvaluableException(
                            Messages.unsupported_multi_row_source_with_intersected_separators(Joiner.on(", ").join
                                    (intersectedSeparators)),
                            rowSource
                    );
                }
                separators.addAll(sourceHolderSeparators);
                sourceHolders.add(sourceHolder);
            }
            // Children keep the order of getRowSources.
            result = new MultiSourcesHolder(sourceHolders.build());
        } else if (rowSource instanceof DisableSeparators) {
            DisableSeparators disableSeparators = (DisableSeparators) rowSource;
            result = new SqlDisableSeparationSourceHolder(
                    disableSeparators.getDisabledSeparatorIds(),
                    createSqlSourceHolder(disableSeparators.getRowSource(), mapping, externalSourceHolder)
            );

        } else if (rowSource instanceof NamedRowSource) {
            result = new NamedRowSourceHolder(mapping, (NamedRowSource) rowSource);
        } else {
            // Any other kind, FixedData included, has no SQL form; in the function path this
            // exception is what sends such sources to the native branch.
            throw new UnsupportedEvaluableException(
                    Messages.unsupported_source_for_sql(rowSource.getClass()), rowSource
            );
        }
        // Every kind handled above leaves through this same two-layer wrapping: the reference
        // adapter inside, the sub-source adapter outside.
        return new SqlSubSourceAdapter(
                new ReferenceSourceHolderAdapter(result, mapping, this, evaluationContextFactory),
                this, evaluationContextFactory, mapping, dataTypeMapper
        );
    }

    /**
     * Returns a holder that is SQL-backed when possible and native otherwise; either way it is
     * wrapped in FunctionSubSourceAdapter.
     */
    @Override
    public IFunctionSourceHolder createFunctionSourceHolder(RowSource rowSource, IChangesModelMapping mapping,
                                                            @Nullable IFunctionSourceHolder externalSourceHolder) {

        IFunctionSourceHolder result = null;

        // Сначала пытаемся скомпилировать как запрос, и только если не удалось пытаемся компилировать нативно
        try {
            // Exposes the external function holder to the SQL builder; when there is no external
            // holder the SQL path gets null, just as createSqlSourceHolder allows.
            ExternalSqlFunctionAdapter externalSqlAdapter =
                    externalSourceHolder != null ? new ExternalSqlFunctionAdapter(constantGenerator, externalSourceHolder) : null;
            ISqlSourceHolder sqlSourceHolder = createSqlSourceHolder(rowSource, mapping, externalSqlAdapter);
            // The third argument supplies external values: from the adapter when there is one,
            // otherwise an empty list through ImmutableList::of.
            result = new FunctionSourceHolderAdapter(
                    constantGenerator,
                    sqlSourceHolder,
                    externalSqlAdapter != null ? externalSqlAdapter::getFromExternal : ImmutableList::of
            );
        } catch (UnsupportedEvaluableException e) {
            // Only UnsupportedEvaluableException is caught and logged at info level, leaving
            // result null. Any other exception propagates.
            LOGGER.info(Messages.row_source_cannot_evaluate_to_sql_source(rowSource, e.getMessage()));
        }

        if (result == null) {
            // Native dispatch, reached only after the SQL attempt failed for this row source.
            if (rowSource instanceof FixedData) {
                result = new FixedDataSourceHolder(evaluationContextFactory, dataTypeMapper, (FixedData) rowSource);
            } else if (rowSource instanceof JoinRowSource) {
                final JoinRowSource joinRowSource = (JoinRowSource) rowSource;
                // Children are built through this same method, so each child again tries SQL first
                // even though the join as a whole did not.
                result = new FunctionJoinedSourcesHolder(
                        functionJoinType(joinRowSource),
                        createFunctionSourceHolder(joinRowSource.getLeft(), mapping, externalSourceHolder),
                        createFunctionSourceHolder(joinRowSource.getRight(), mapping, externalSourceHolder),
                        joinRowSource.getCondition(),
                        evaluationContextFactory
                );
            } else if (rowSource instanceof MultiRowSource) {
                // Children are folded left to right into inner joins on a constant true condition,
                // so a, b, c become ((a joined with b) joined with c), which is every combination
                // of their rows. An empty child list leaves the reduction with no value, and get()
                // then throws NoSuchElementException.
                result = ((MultiRowSource) rowSource).getRowSources().stream()
                        .map(rs -> createFunctionSourceHolder(rs, mapping, externalSourceHolder))
                        .reduce((left, right) -> new FunctionJoinedSourcesHolder(
                                JoinedSources.JoinType.INNER, left, right,
                                Expressions.isTrue(Expressions.boolValue(true)),
                                evaluationContextFactory)).get();
            } else if (rowSource instanceof QueryRowSource) {
                // Receives the function-flavoured external holder directly, not the SQL adapter.
                result = new QuerySourceHolder(((QueryRowSource) rowSource), this, dataTypeMapper,
                        evaluationContextFactory, mapping, externalSourceHolder);
            } else if (rowSource instanceof DisableSeparators) {
                DisableSeparators disableSeparators = (DisableSeparators) rowSource;
                // The disabled IDs are applied on top of a child that was itself built through the
                // SQL-first attempt.
                result = new FunctionDisableSeparationSourceHolder(disableSeparators.getDisabledSeparatorIds(),
                        createFunctionSourceHolder(disableSeparators.getRowSource(), mapping, externalSourceHolder)
                );
            } else {
                throw new UnsupportedEvaluableException(
                        Messages.unsupported_source_for_function(rowSource.getClass()), rowSource
                );
            }
        }
        // Wraps both the SQL-adapted and native results.
        return new FunctionSubSourceAdapter(this, evaluationContextFactory, mapping, dataTypeMapper, result);
    }

    /**
     * Applies the same two-layer wrapping as createSqlSourceHolder around an entity reference
     * holder.
     */
    @Override
    public ISqlSourceHolder createFromEntityReference(EntityReference entityReference, IChangesModelMapping mapping) {
        return new SqlSubSourceAdapter(
                new ReferenceSourceHolderAdapter(
                        new EntityReferenceSourceHolder(mapping, entityReference),
                        mapping,
                        this,
                        evaluationContextFactory
                ), this, evaluationContextFactory, mapping, dataTypeMapper
        );
    }

    /**
     * Builds a join from holders that already exist, taking a join type already in SQL form, so no
     * conversion or recursion takes place.
     */
    @Override
    public ISqlSourceHolder createSqlJoinedSources(JoinedTable.JoinType type,
                                                   ISqlSourceHolder left, ISqlSourceHolder right,
                                                   BooleanExpression joinCondition, IChangesModelMapping mapping) {
        return new SqlSubSourceAdapter(
                new ReferenceSourceHolderAdapter(
                        new SqlJoinedSourcesHolder(type, left, right, joinCondition, mapping, this, evaluationContextFactory),
                        mapping, this, evaluationContextFactory
                ),
                this, evaluationContextFactory, mapping, dataTypeMapper
        );
    }

    /**
     * Gives an existing holder the standard reference and sub-source adapters.
     */
    @Override
    public ISqlSourceHolder wrap(ISqlSourceHolder sqlSourceHolder, IChangesModelMapping mapping) {
        return new SqlSubSourceAdapter(
                new ReferenceSourceHolderAdapter(sqlSourceHolder, mapping, this, evaluationContextFactory),
                this, evaluationContextFactory, mapping, dataTypeMapper
        );
    }

    /**
     * Maps the model join type onto the SQL operator type; only INNER and LEFT are accepted, and
     * any other value throws.
     */
    private JoinedTable.JoinType sqlJoinType(JoinRowSource rowSource) {
        switch (rowSource.getJoinType()) {
            case INNER:
                return JoinedTable.JoinType.INNER;
            case LEFT:
                return JoinedTable.JoinType.LEFT;
            default:
                throw new UnsupportedEvaluableException(
                        Messages.unsupported_join_type(rowSource.getJoinType()), rowSource
                );
        }
    }

    /**
     * Same mapping as sqlJoinType but for the function-side join type, with the same two accepted
     * values.
     */
    private JoinedSources.JoinType functionJoinType(JoinRowSource rowSource) {
        switch (rowSource.getJoinType()) {
            case INNER:
                return JoinedSources.JoinType.INNER;
            case LEFT:
                return JoinedSources.JoinType.LEFT;
            default:
                throw new UnsupportedEvaluableException(
                        Messages.unsupported_join_type(rowSource.getJoinType()), rowSource
                );
        }
    }
}
