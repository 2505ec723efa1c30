// Stand-in for the unavailable 1C module com._1c.dmf.model.migration (migration model); written from this project's callers.
package com._1c.dmf.model.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.Column;
import com._1c.dmf.sql.operators.CreateViewOperator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

/** New tables, new columns of existing tables and the compatibility views created before the data transfer. */
public final class SchemaCreation {
    private final Set<NewTable> newTables;
    private final Set<ChangedTable> changedTables;
    private final Set<CreateViewOperator> views;

    private SchemaCreation(Set<NewTable> newTables, Set<ChangedTable> changedTables, Set<CreateViewOperator> views) {
        this.newTables = ImmutableSet.copyOf(newTables);
        this.changedTables = ImmutableSet.copyOf(changedTables);
        this.views = ImmutableSet.copyOf(views);
    }

    public static SchemaCreation schemaCreation(Set<NewTable> newTables, Set<ChangedTable> changedTables,
            Set<CreateViewOperator> views) {
        return new SchemaCreation(newTables, changedTables, views);
    }

    public Set<NewTable> getNewTables() {
        return newTables;
    }

    public Set<ChangedTable> getChangedTables() {
        return changedTables;
    }

    public Set<CreateViewOperator> getViews() {
        return views;
    }

    @Override
    public String toString() {
        return "SchemaCreation{newTables=" + newTables + ", changedTables=" + changedTables + ", views=" + views + "}";
    }

    /** A table to create, with its clustered index if it has one. */
    public static final class NewTable {
        private final SqlIdentifier tableName;
        private final List<Column> columns;
        @Nullable
        private final ClusteredIndex clusteredIndex;

        private NewTable(SqlIdentifier tableName, List<Column> columns, @Nullable ClusteredIndex clusteredIndex) {
            this.tableName = checkNotNull(tableName, "tableName must not be null");
            this.columns = ImmutableList.copyOf(columns);
            this.clusteredIndex = clusteredIndex;
        }

        public static NewTable newTable(SqlIdentifier tableName, List<Column> columns,
                @Nullable ClusteredIndex clusteredIndex) {
            return new NewTable(tableName, columns, clusteredIndex);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof NewTable)) {
                return false;
            }
            NewTable other = (NewTable) o;
            return tableName.equals(other.tableName) && columns.equals(other.columns)
                    && Objects.equals(clusteredIndex, other.clusteredIndex);
        }

        @Override
        public int hashCode() {
            return Objects.hash(tableName, columns, clusteredIndex);
        }

        @Override
        public String toString() {
            return "NewTable{" + tableName + ", columns=" + columns + ", clusteredIndex=" + clusteredIndex + "}";
        }

        /** The clustered index a new table is created with. */
        public static final class ClusteredIndex {
            private final SqlIdentifier indexName;
            private final boolean unique;
            private final List<SqlIdentifier> columns;

            private ClusteredIndex(SqlIdentifier indexName, boolean unique, List<SqlIdentifier> columns) {
                this.indexName = checkNotNull(indexName, "indexName must not be null");
                this.unique = unique;
                this.columns = ImmutableList.copyOf(columns);
            }

            public static ClusteredIndex clusteredIndex(SqlIdentifier indexName, boolean unique,
                    List<SqlIdentifier> columns) {
                return new ClusteredIndex(indexName, unique, columns);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof ClusteredIndex)) {
                    return false;
                }
                ClusteredIndex other = (ClusteredIndex) o;
                return indexName.equals(other.indexName) && unique == other.unique && columns.equals(other.columns);
            }

            @Override
            public int hashCode() {
                return Objects.hash(indexName, unique, columns);
            }

            @Override
            public String toString() {
                return (unique ? "unique " : "") + indexName + columns;
            }
        }
    }

    /** An existing table that gets new columns. */
    public static final class ChangedTable {
        private final SqlIdentifier tableName;
        private final List<Column> newColumns;

        private ChangedTable(SqlIdentifier tableName, List<Column> newColumns) {
            this.tableName = checkNotNull(tableName, "tableName must not be null");
            this.newColumns = ImmutableList.copyOf(newColumns);
        }

        public static ChangedTable changedTable(SqlIdentifier tableName, List<Column> newColumns) {
            return new ChangedTable(tableName, newColumns);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ChangedTable)) {
                return false;
            }
            ChangedTable other = (ChangedTable) o;
            return tableName.equals(other.tableName) && newColumns.equals(other.newColumns);
        }

        @Override
        public int hashCode() {
            return Objects.hash(tableName, newColumns);
        }

        @Override
        public String toString() {
            return "ChangedTable{" + tableName + ", newColumns=" + newColumns + "}";
        }
    }
}
