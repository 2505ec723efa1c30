/*
 * For each migration in the changes model, adds a data transfer into the entity's target table and
 * fills it in two passes of the same generic traversal, traversMigration. The first pass uses
 * row-level function evaluators and sets the filter, column values and row source. The second pass
 * uses SQL evaluators, and its results are kept only where the SQL builder supports the
 * expression. Unsupported SQL evaluation raises UnsupportedEvaluableException, which
 * tryEvaluateSql turns into null, and the traversal reads null as "leave this part unset".
 * getExpressionForColumn chooses each column's expression from the migration.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.SeparatorInfo;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.expressions.ParentRefExpression;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.base.Preconditions;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Строит DML-операторы переноса данных из БД источника в таблицы назначения.
 */
public class DbTransfersBuilder implements IDbSpaceBuilder {

    private final ChangesModel changesModel;
    private final ISqlConstantGenerator constantGenerator;
    private final ISourceHolderFactory sourceHolderFactory;
    private final IEvaluationContextFactory contextFactory;

    /**
     * Конструктор DbTransfersBuilder
     *
     * @param changesModel модель изменений предметной области
     * @param constantGenerator генератор констант источника данных
     * @param sourceHolderFactory фабрика создания вычислителей SQL-выражений
     * @param contextFactory фабрика создания контекста вычисления выражений
     */
    public DbTransfersBuilder(ChangesModel changesModel, ISqlConstantGenerator constantGenerator,
            ISourceHolderFactory sourceHolderFactory, IEvaluationContextFactory contextFactory) {
        Preconditions.checkNotNull(changesModel, "changesModel must not be null");
        Preconditions.checkNotNull(constantGenerator, "constantGenerator must not be null");
        Preconditions.checkNotNull(sourceHolderFactory,
                "sourceHolderFactory must not be null");
        Preconditions.checkNotNull(contextFactory, "contextFactory must not be null");
        this.changesModel = changesModel;
        this.constantGenerator = constantGenerator;
        this.sourceHolderFactory = sourceHolderFactory;
        this.contextFactory = contextFactory;
    }

    @Override
    public void build(IDbSpace dbSpace, IChangesModelMapping mapping) {
        Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");
        Preconditions.checkNotNull(mapping, "mapping must not be null");
        // Migrations are handled one at a time. The first MigrationBuilderException aborts the
        // whole build.
        for (Migration migration : changesModel.getMigrations()) {
            IDbTable table = mapping.getTableByEntity(migration.getEntity());
            // A migration whose entity table has no target-position counterpart is rejected before
            // any transfer is added for it.
            if (!table.presentInTarget()) {
                throw new MigrationBuilderException(IMessagesList.Messages
                        .entity_must_be_mapped_to_db_table_in_target_position(migration.getEntity(), table));
            }
            IDbTransfer dbTransfer = dbSpace.addTransfer(table);

            // The function path has no fallback. Exceptions from creating this holder or from
            // evaluating its expressions propagate, unlike on the SQL path below.
            IFunctionSourceHolder functionSourceHolder = sourceHolderFactory.createFunctionSourceHolder(
                    migration.getRowSource(), mapping, null);
            IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> functionEvaluationContext =
                    contextFactory.createFunctionContext(functionSourceHolder);

            // Separator and column values are evaluator results passed through Functions.compose
            // with constantGenerator.constantCreator for the column's kind. The filter goes
            // through plain evaluate and is stored with setFilter.
            traversMigration(mapping, table, migration, functionEvaluationContext::evaluate, dbTransfer::setFilter,
                    dbTransfer::addColumn,
                    (columnKind, separatorId) -> Functions.compose(
                            functionSourceHolder.getSourceSeparator(columnKind, separatorId),
                            constantGenerator.constantCreator(columnKind)),
                    (columnKind, expression) -> Functions.compose(
                            functionEvaluationContext.evaluate(columnKind, expression),
                            constantGenerator.constantCreator(columnKind)));

            // The row source is created only after the traversal has evaluated the filter and
            // every column against this holder.
            dbTransfer.setRowSource(functionSourceHolder.createSource());

            // When the SQL builder cannot express the row source, the holder is null. SQL
            // generation is then skipped for this migration, leaving only the function-based
            // transfer.
            ISqlSourceHolder sqlSourceHolder = tryEvaluateSql(() -> sourceHolderFactory.createSqlSourceHolder(
                    migration.getRowSource(), mapping, null));
            if (sqlSourceHolder != null) {
                IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> sqlEvaluationContext =
                        contextFactory.createSqlContext(sqlSourceHolder);
                // Each evaluator is wrapped separately, so an unsupported filter or column leaves
                // only that part without an SQL expression while the rest are still set. The table
                // source is set whenever the holder exists.
                traversMigration(mapping, table, migration,
                        tryEvaluateSqlFunction(sqlEvaluationContext::evaluate), dbTransfer::setFilterExpression,
                        dbTransfer::setColumnExpression, tryEvaluateSqlBiFunction(sqlSourceHolder::getSourceSeparator),
                        tryEvaluateSqlBiFunction(sqlEvaluationContext::evaluate));

                dbTransfer.setSqlRowSource(sqlSourceHolder.createTableSource());
            }
        }
    }

    /**
     * Wraps a one-argument evaluator so that UnsupportedEvaluableException on a given call yields
     * null; the two-argument variant below works the same way.
     */
    private static <T, R> Function<T, R> tryEvaluateSqlFunction(Function<T, R> evaluator) {
        return t -> tryEvaluateSql(() -> evaluator.apply(t));
    }

    private static <T, U, R> BiFunction<T, U, R> tryEvaluateSqlBiFunction(
            BiFunction<T, U, R> evaluator) {
        return (t, u) -> tryEvaluateSql(() -> evaluator.apply(t, u));
    }

    /**
     * Only UnsupportedEvaluableException is caught; any other exception still propagates.
     */
    private static <E> E tryEvaluateSql(Supplier<E> evaluator) {
        try {
            return evaluator.get();
        } catch (UnsupportedEvaluableException e) {
            // Операцию преобразования данных построитель SQL не поддерживает.
            return null;
        }
    }

    /**
     * BE is the filter value type and E the column value type. In the SQL pass both are
     * SqlExpression. A null result from any evaluator means that setter is not called.
     */
    private <E, BE> void traversMigration(IChangesModelMapping mapping,
            IDbTable targetTable, Migration migration, Function<BooleanExpression, BE> filterEvaluator,
            Consumer<BE> filterSetter, BiConsumer<IDbColumn, E> columnSetter,
            BiFunction<DataTypeColumnKind, UUID, E> sourceSeparatorEvaluator,
            BiFunction<DataTypeColumnKind, Expression, E> columnEvaluator) {
        // Without a filter, or when the filter evaluates to null, the transfer's filter is left
        // untouched.
        if (migration.getFilter() != null) {
            BE filterValue = filterEvaluator.apply(migration.getFilter());
            if (filterValue != null) {
                filterSetter.accept(filterValue);
            }
        }
        for (IDbColumn dbColumn : targetTable.getColumns()) {
            if (!dbColumn.presentOnlyInTarget() || dbColumn.onTarget().isComputed()) {
                // Заполняются только невычисляемые колонки, присутствующие лишь на целевой позиции.
                continue;
            }

            DataTypeColumnKind columnKind = mapping.getDataTypeColumnKind(dbColumn);
            E columnValue;
            // Source separator columns are checked first, so they take their value from the
            // separator id and never reach getExpressionForColumn.
            if (mapping.isSourceSeparator(dbColumn)) {
                columnValue = sourceSeparatorEvaluator.apply(columnKind,
                        mapping.getSourceSeparatorIdForColumn(dbColumn));
            } else {
                Expression columnExpression = getExpressionForColumn(dbColumn, migration, mapping);
                // A null expression, for example an internal key without a ParentRefExpression,
                // leaves the column without a value.
                columnValue = columnExpression != null ? columnEvaluator.apply(columnKind,
                        columnExpression) : null;
            }
            if (columnValue != null) {
                columnSetter.accept(dbColumn, columnValue);
            }
        }
    }

    /**
     * The checks run in order: attribute, internal key, parent reference, parent separator. The
     * first kind that matches wins, and a column of none of these kinds raises
     * MigrationBuilderException.
     */
    private Expression getExpressionForColumn(IDbColumn column, Migration migration, IChangesModelMapping mapping) {
        if (mapping.isAttribute(column)) {
            return migration.getAttributeExpression(mapping.getAttributeForColumn(column));
        }
        if (mapping.isInternalKey(column)) {
            // Only a ParentRefExpression supplies the entity reference that the internal-key
            // expression is built from.
            if (migration.getParentReferenceExpression() instanceof ParentRefExpression) {
                ParentRefExpression parentRef = (ParentRefExpression)migration.getParentReferenceExpression();
                return Expressions.internalKey(parentRef.getEntityReference());
            }
            // Без явной ссылки на родителя значение внутреннего ключа не задается.
            return null;
        }
        if (mapping.isParentReference(column)) {
            return migration.getParentReferenceExpression();
        }
        // Reads the parent's separator attribute through a reference row source built from the
        // parent-reference expression. This requires the entity to have a parent that declares an
        // independent separator with this id. Otherwise a null parent gives a NullPointerException
        // and Optional.get throws NoSuchElementException.
        if (mapping.isParentSeparator(column)) {
            UUID separatorId = mapping.getParentSeparatorIdForColumn(column);
            Entity parent = migration.getEntity().getParent();
            SeparatorInfo parentSeparator = parent.getIndependentSeparators()
                    .stream()
                    .filter(si -> si.getSeparatorId().equals(separatorId))
                    .findFirst()
                    .get();
            return Expressions.attribute(
                    RowSources.reference(migration.getParentReferenceExpression(), parent),
                    parentSeparator.getAttribute());
        }
        throw new MigrationBuilderException(
                IMessagesList.Messages.migration_for_column_is_not_supported(column));
    }

}
