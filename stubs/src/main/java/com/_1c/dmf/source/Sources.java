// Stand-in for the unavailable 1C module com._1c.dmf.source (Java row sources); written from this project's callers.
package com._1c.dmf.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.operators.SelectOperator;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/** Factories of the kinds of {@link Source}. */
public final class Sources {
    private Sources() {
    }

    /** Rows of a select; each of its params is computed from the outer row. */
    public static SqlSource sqlSource(SelectOperator select, List<SqlSource.ParamInfo> params) {
        return new SqlSource(select, params);
    }

    public static SqlSource.ParamInfo paramInfo(SqlIdentifier name, Function<IRow, ConstantSqlExpression> value) {
        return new SqlSource.ParamInfo(name, value);
    }

    /** Constant rows; a row answers {@code getObject(columnName)}. Values may be null. */
    public static Source<?> fixedDataSource(List<String> columnNames, List<Object[]> rows) {
        return new FixedDataSource(columnNames, rows);
    }

    public static JoinedSources joinedSources(JoinedSources.JoinType type, Source<?> left, Source<?> right,
            Predicate<IRow> condition) {
        return new JoinedSources(type, left, right, condition);
    }

    /** The rows of {@code source} that satisfy {@code filter}. */
    public static Source<?> filteredSource(Source<?> source, Predicate<IRow> filter) {
        return new FilteredSource(source, filter);
    }

    /** Rows of named columns computed from the rows of {@code source}, in the order of {@code columns}. */
    public static Source<?> projectionSource(Source<?> source, Map<String, Function<IRow, Object>> columns) {
        return new ProjectionSource(source, columns);
    }

    /** The rows of {@code source} that also answer {@code Columns.subSource(id, ..)} over the given sub-sources. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Source<?> sourceWithSubSources(Source<?> source, Map<UUID, ? extends Source> subSources) {
        return new SourceWithSubSources(source, (Map<UUID, Source<?>>) (Map) subSources);
    }

    /**
     * The rows of {@code source} that also answer {@code Columns.rowNumber()}: numbers within each group of equal
     * keys, continuing after {@code startNumber} of the group's first row.
     */
    public static Source<?> rowNumerator(Source<?> source, List<Function<IRow, Object>> groupKeys,
            Function<IRow, Integer> startNumber) {
        return new RowNumerator(source, groupKeys, startNumber);
    }

    private static final class FixedDataSource extends Source<FixedDataSource> {
        private static final long serialVersionUID = 1L;

        private final List<String> columnNames;
        private final List<Object[]> rows;

        FixedDataSource(List<String> columnNames, List<Object[]> rows) {
            this.columnNames = ImmutableList.copyOf(columnNames);
            List<Object[]> copy = new ArrayList<>(rows.size());
            for (Object[] row : rows) {
                Preconditions.checkArgument(row.length == this.columnNames.size(), "row size must match columns");
                copy.add(row.clone());
            }
            this.rows = Collections.unmodifiableList(copy);
        }

        @Override
        public List<Source<?>> getSources() {
            return ImmutableList.of();
        }

        @Override
        public FixedDataSource withSources(List<Source<?>> sources) {
            Preconditions.checkArgument(sources.isEmpty(), "fixed data has no sources");
            return this;
        }

        @Override
        public String toString() {
            return "fixedData(" + columnNames + ", " + Arrays.deepToString(rows.toArray()) + ")";
        }
    }

    private static final class FilteredSource extends Source<FilteredSource> {
        private static final long serialVersionUID = 1L;

        private final Source<?> source;
        private final Predicate<IRow> filter;

        FilteredSource(Source<?> source, Predicate<IRow> filter) {
            this.source = Preconditions.checkNotNull(source, "source must not be null");
            this.filter = Preconditions.checkNotNull(filter, "filter must not be null");
        }

        @Override
        public List<Source<?>> getSources() {
            return ImmutableList.of(source);
        }

        @Override
        public FilteredSource withSources(List<Source<?>> sources) {
            return new FilteredSource(single(sources), filter);
        }

        @Override
        public String toString() {
            return "filtered(" + source + ", <filter>)";
        }
    }

    private static final class ProjectionSource extends Source<ProjectionSource> {
        private static final long serialVersionUID = 1L;

        private final Source<?> source;
        private final Map<String, Function<IRow, Object>> columns;

        ProjectionSource(Source<?> source, Map<String, Function<IRow, Object>> columns) {
            this.source = Preconditions.checkNotNull(source, "source must not be null");
            this.columns = ImmutableMap.copyOf(columns);
        }

        @Override
        public List<Source<?>> getSources() {
            return ImmutableList.of(source);
        }

        @Override
        public ProjectionSource withSources(List<Source<?>> sources) {
            return new ProjectionSource(single(sources), columns);
        }

        @Override
        public String toString() {
            return "projection(" + source + ", " + columns.keySet() + ")";
        }
    }

    private static final class SourceWithSubSources extends Source<SourceWithSubSources> {
        private static final long serialVersionUID = 1L;

        private final Source<?> source;
        private final Map<UUID, Source<?>> subSources;

        SourceWithSubSources(Source<?> source, Map<UUID, Source<?>> subSources) {
            this.source = Preconditions.checkNotNull(source, "source must not be null");
            this.subSources = ImmutableMap.copyOf(subSources);
        }

        @Override
        public List<Source<?>> getSources() {
            return ImmutableList.<Source<?>>builder().add(source).addAll(subSources.values()).build();
        }

        @Override
        public SourceWithSubSources withSources(List<Source<?>> sources) {
            Preconditions.checkArgument(sources.size() == subSources.size() + 1, "wrong number of sources");
            ImmutableMap.Builder<UUID, Source<?>> visited = ImmutableMap.builder();
            int i = 1;
            for (UUID id : subSources.keySet()) {
                visited.put(id, sources.get(i++));
            }
            return new SourceWithSubSources(sources.get(0), visited.build());
        }

        @Override
        public String toString() {
            return "withSubSources(" + source + ", " + subSources + ")";
        }
    }

    private static final class RowNumerator extends Source<RowNumerator> {
        private static final long serialVersionUID = 1L;

        private final Source<?> source;
        private final List<Function<IRow, Object>> groupKeys;
        private final Function<IRow, Integer> startNumber;

        RowNumerator(Source<?> source, List<Function<IRow, Object>> groupKeys, Function<IRow, Integer> startNumber) {
            this.source = Preconditions.checkNotNull(source, "source must not be null");
            this.groupKeys = ImmutableList.copyOf(groupKeys);
            this.startNumber = Preconditions.checkNotNull(startNumber, "startNumber must not be null");
        }

        @Override
        public List<Source<?>> getSources() {
            return ImmutableList.of(source);
        }

        @Override
        public RowNumerator withSources(List<Source<?>> sources) {
            return new RowNumerator(single(sources), groupKeys, startNumber);
        }

        @Override
        public String toString() {
            return "rowNumerator(" + source + ", " + groupKeys.size() + " group keys, <start number>)";
        }
    }

    private static Source<?> single(List<Source<?>> sources) {
        Preconditions.checkArgument(sources.size() == 1, "exactly one source expected");
        return sources.get(0);
    }
}
