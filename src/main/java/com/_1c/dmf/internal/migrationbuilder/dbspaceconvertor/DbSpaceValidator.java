/*
 * Checks every table of a database space against a fixed set of structural rules and reports only
 * the tables that break at least one rule. validate pairs each table with the space's transfers
 * for that table and passes both to checkDbTable. checkDbTable runs each rule predicate on its own
 * and collects one localized message for every rule that fails. The predicates only read the
 * table, its columns, its indexes and the transfers, so their order does not affect one another. A
 * table passes only when no predicate fires.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DbSpaceValidator implements IDbSpaceValidator {

    private final ImmutableSet<DbPosition> validPositions =
        ImmutableSet.of(DbPosition.TARGET, DbPosition.SOURCE);
    
    /**
     * Every DbPosition constant except TARGET and SOURCE, computed once per validator instance
     * from validPositions.
     */
    private final ImmutableSet<DbPosition> invalidPositions =
        ImmutableSet.copyOf(Sets.difference(Sets.newHashSet(DbPosition.values()),
            validPositions));
    
    @Override
    public List<TableValidationResult> validate(IDbSpace dbSpace) {
        Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");
        // Results come back in the order getTables yields them, and valid results are dropped, so
        // an empty list means every table passed.
        return dbSpace.getTables()
            .stream()
            .map(dbTable -> checkDbTable(dbTable, dbSpace.getTransfers(dbTable)))
            .filter(vr -> !vr.isValid())
            .collect(Collectors.toList());
    }

    private boolean dataModified(IDbTable table, Collection<IDbTransfer> transfers) {
        // Data counts as modified only for a table that exists on both sides and has transfers.
        // The exception is exactly one unfiltered intra-table transfer with no SQL expression for
        // any source column. For example, no transfers gives false, two transfers give true, and a
        // single intra-table transfer that filters rows gives true. The size check runs first, so
        // getOnlyElement is reached only when there is exactly one transfer.
        return table.presentInSource()
            && table.presentInTarget()
            && !transfers.isEmpty()
            && (transfers.size() != 1
                || !Iterables.getOnlyElement(transfers).isIntraTable()
                || Iterables.getOnlyElement(transfers).isFiltered()
                || !table.getColumns()
                    .stream()
                    .filter(IDbObject::presentInSource)
                    .allMatch(column -> 
                        !Iterables.getOnlyElement(transfers).hasSqlExpression(column)
                    )
                );
    }

    private boolean columnTypeChanged(IDbTable table) {
        // Compares the SQL types of each column present on both sides with Objects.equals, so two
        // null types count as unchanged.
        return getMigratedColumns(table).anyMatch(column ->
            !Objects.equals(
                column.onSource().getColumnDefinition().getSqlType(),
                column.onTarget().getColumnDefinition().getSqlType()
            )
        );
    }

    private boolean columnNullableChanged(IDbTable table) {
        return getMigratedColumns(table).anyMatch(column ->
            column.onSource().getColumnDefinition().isNullable()
                != column.onTarget().getColumnDefinition().isNullable()
        );
    }

    private boolean columnPrimaryKeyChanged(IDbTable table) {
        return getMigratedColumns(table).anyMatch(column ->
            column.onSource().getColumnDefinition().isPrimaryKey()
                != column.onTarget().getColumnDefinition().isPrimaryKey()
        );
    }

    private boolean columnComputedChanged(IDbTable table) {
        return getMigratedColumns(table).anyMatch(column ->
            column.onSource().isComputed() != column.onTarget().isComputed()
        );
    }

    /**
     * Only columns present on both sides feed the type, nullability, key and computed checks, so
     * added or dropped columns never trigger them.
     */
    private static Stream<IDbColumn> getMigratedColumns(IDbTable table) {
        return table.getColumns()
            .stream()
            .filter(IDbObject::presentInSource)
            .filter(IDbObject::presentInTarget);
    }

    private boolean hasMoreThanOneClusteredKey(IDbTable table) {
        // Adds the number of clustered target indexes to the number of target primary-key columns
        // and fails above one. For example, one clustered index plus one key column gives 2 and
        // fails, and two key columns with no clustered index also give 2.
        return table.getIndexes()
            .stream()
            .filter(IDbObject::presentInTarget)
            .map(IDbObject::onTarget)
            .filter(IDbIndexProjection::isClustered)
            .count()
            +
            table.getColumns()
            .stream()
            .filter(IDbObject::presentInTarget)
            .map(IDbObject::onTarget)
            .map(IDbColumnProjection::getColumnDefinition)
            .filter(ColumnDefinition::isPrimaryKey)
            .count()
            > 1;
    }

    private boolean indexesChanged(IDbTable table) {
        // An index whose two sides differ only by name is not a change, because the comparison
        // uses equalsExceptNames.
        return table.getIndexes()
            .stream()
            .filter(index -> index.presentInSource() && index.presentInTarget())
            // Кластерные индексы приёмника в сравнении не участвуют.
            .filter(index -> !index.onTarget().isClustered())
            .anyMatch(index -> !index.onSource().equalsExceptNames(index.onTarget()));
    }

    @SuppressWarnings({"NullableProblems", "MethodMayBeStatic"})
    private boolean isInvalidPosition(IDbObject<?> dbObject) {
        // True if the object is present in any position outside TARGET and SOURCE.
        return invalidPositions.stream().anyMatch(dbObject::presentIn);
    }
    
    private boolean invalidPosition(IDbTable table) {
        // The table is flagged if it, any of its columns or any of its indexes sits in such a
        // position.
        return isInvalidPosition(table) ||
            table.getColumns().stream().anyMatch(this::isInvalidPosition) ||
            table.getIndexes().stream().anyMatch(this::isInvalidPosition);
    }

    private TableValidationResult checkDbTable(IDbTable table, Collection<IDbTransfer> transfers) {
        ImmutableList.Builder<String> builder = ImmutableList.builder();

        // Each check appends its own message, so one table can collect several messages, in the
        // fixed order of these checks.
        if (dataModified(table, transfers))
            builder.add(IMessagesList.Messages.data_modification_is_not_supported());

        if (columnTypeChanged(table))
            builder.add(IMessagesList.Messages.change_column_type_is_not_supported());
        
        if (columnNullableChanged(table))
            builder.add(IMessagesList.Messages.change_column_nullability_is_not_supported());
        
        if (columnPrimaryKeyChanged(table))
            builder.add(IMessagesList.Messages.changed_primary_key_is_not_supported());
        
        if (columnComputedChanged(table))
            builder.add(IMessagesList.Messages.changed_computable_column_is_not_supported());
        
        if (hasMoreThanOneClusteredKey(table))
            builder.add(IMessagesList.Messages.table_contains_more_than_one_clustered_index());

        if (indexesChanged(table))
            builder.add(IMessagesList.Messages.changes_indexes_is_not_supported());

        if (invalidPosition(table))
            builder.add(IMessagesList.Messages.object_present_in_invalid_position());

        ImmutableList<String> result = builder.build();
        // Validity is derived from the message list, so here the flag and the messages agree.
        return new TableValidationResult(result.isEmpty(), result, table);
    }
    
}
