/*
 * Combines several SQL source holders into one that reads from all of them together. The parts'
 * table sources are gathered into one from clause, and each column or separator request goes to
 * the first part that can answer it, in list order. The constructor requires a non-empty list and
 * separator ids that are unique across all parts, which lets a separator lookup settle on one
 * part. Sub sources are not supported.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.SelectTableSource;
import com._1c.dmf.sql.operators.SqlOperators;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MultiSourcesHolder implements ISqlSourceHolder {

    private final ImmutableList<ISqlSourceHolder> sourceHolders;

    public MultiSourcesHolder(ImmutableList<ISqlSourceHolder> sourceHolders) {
        Preconditions.checkNotNull(sourceHolders, "sourceHolders must not be null");
        Preconditions.checkArgument(!sourceHolders.isEmpty(), "sourceHolders must not be empty");
        // Counts each separator id over every part's separator list, and any count above one
        // fails. For example, parts with separators {A, B} and {B} give B a count of 2, so the
        // constructor throws IllegalArgumentException. Only ids are compared, so one part listing
        // the same id under two column kinds also fails.
        Preconditions.checkArgument(sourceHolders.stream()
                .flatMap(sourceHolder -> sourceHolder.getSeparatorList().stream())
                .map(SeparatorColumnInfo::getSeparatorId)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
                .values().stream().allMatch(count -> count == 1), "Separators of source holders must not intersect");

        this.sourceHolders = sourceHolders;
    }

    @Override
    public TableSource createTableSource() {
        // The parts' table sources are handed to SqlOperators.from in the order of the constructor
        // list.
        return SqlOperators.from(sourceHolders.stream()
                .map(ISqlSourceHolder::createTableSource)
                .collect(Collectors.toList()));
    }

    @Override
    public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource rowSource, T info) {
        // Only the first owning part answers, so if two parts own the same row source the later
        // one is never asked; with no owner, MigrationBuilderException is thrown.
        return sourceHolders.stream()
                .filter(sourceHolder -> sourceHolder.isOwnerOf(rowSource))
                .findFirst()
                .map(sourceHolder -> sourceHolder.createFromRow(rowSource, info))
                .orElseThrow(() -> new MigrationBuilderException(IMessagesList.Messages
                        .source_holder_does_not_contain_source_for_column_info(rowSource, info)));
    }

    @Override
    public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(RowSource rowSource,
            Map<String, Expression> expressions)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isOwnerOf(RowSource rowSource) {
        // True exactly when createFromRow would find an owning part.
        return sourceHolders.stream().anyMatch(sourceHolder -> sourceHolder.isOwnerOf(rowSource));
    }

    @Override
    public List<SeparatorColumnInfo> getSeparatorList() {
        // Concatenates the parts' lists in part order; the constructor has checked that their ids
        // do not repeat.
        return sourceHolders.stream()
                .map(ISourceHolder::getSeparatorList)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public SqlExpression getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
        // Picks the first part that declares a separator with both the same id and the same column
        // kind. A missing pair raises NoSuchElementException, not the MigrationBuilderException
        // that createFromRow uses.
        return sourceHolders.stream()
                .filter(sourceHolder -> sourceHolder.getSeparatorList().stream()
                        .anyMatch(sci -> sci.getSeparatorId().equals(separatorId)
                                && sci.getDataTypeColumnKind().equals(columnKind)))
                .findFirst()
                .map(sourceHolder -> sourceHolder.getSourceSeparator(columnKind, separatorId))
                .orElseThrow(() -> new NoSuchElementException(IMessagesList.Messages
                        .source_holder_does_not_contain_source_with_separator(separatorId, columnKind)));
    }
}
