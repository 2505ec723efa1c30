// Stand-in for the unavailable 1C module com._1c.dmf.model.migration (migration model); written from this project's callers.
package com._1c.dmf.model.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.collect.ImmutableList;

/** The renames (in order) and clustered index changes that make the new schema current. */
public final class Commit {
    private final List<RenameOperation> renameOperations;
    private final List<ClusteredIndexChanges> changedClusteredIndexes;

    private Commit(List<RenameOperation> renameOperations, List<ClusteredIndexChanges> changedClusteredIndexes) {
        this.renameOperations = ImmutableList.copyOf(renameOperations);
        this.changedClusteredIndexes = ImmutableList.copyOf(changedClusteredIndexes);
    }

    public static Commit commit(List<RenameOperation> renameOperations,
            List<ClusteredIndexChanges> changedClusteredIndexes) {
        return new Commit(renameOperations, changedClusteredIndexes);
    }

    public List<RenameOperation> getRenameOperations() {
        return renameOperations;
    }

    public List<ClusteredIndexChanges> getChangedClusteredIndexes() {
        return changedClusteredIndexes;
    }

    @Override
    public String toString() {
        return "Commit{renames=" + renameOperations + ", clusteredIndexChanges=" + changedClusteredIndexes + "}";
    }

    /** A rename of a table, or of a column or index of a table (given by its after-commit name). */
    public static final class RenameOperation {
        private enum Kind { TABLE, COLUMN, INDEX }

        private final Kind kind;
        @Nullable
        private final SqlIdentifier tableName;
        private final SqlIdentifier oldName;
        private final SqlIdentifier newName;

        private RenameOperation(Kind kind, @Nullable SqlIdentifier tableName, SqlIdentifier oldName,
                SqlIdentifier newName) {
            this.kind = kind;
            this.tableName = kind == Kind.TABLE ? null : checkNotNull(tableName, "tableName must not be null");
            this.oldName = checkNotNull(oldName, "oldName must not be null");
            this.newName = checkNotNull(newName, "newName must not be null");
        }

        public static RenameOperation renameTable(SqlIdentifier oldName, SqlIdentifier newName) {
            return new RenameOperation(Kind.TABLE, null, oldName, newName);
        }

        public static RenameOperation renameColumn(SqlIdentifier tableName, SqlIdentifier oldName,
                SqlIdentifier newName) {
            return new RenameOperation(Kind.COLUMN, tableName, oldName, newName);
        }

        public static RenameOperation renameIndex(SqlIdentifier tableName, SqlIdentifier oldName,
                SqlIdentifier newName) {
            return new RenameOperation(Kind.INDEX, tableName, oldName, newName);
        }

        public SqlIdentifier getOldName() {
            return oldName;
        }

        public SqlIdentifier getNewName() {
            return newName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof RenameOperation)) {
                return false;
            }
            RenameOperation other = (RenameOperation) o;
            return kind == other.kind && Objects.equals(tableName, other.tableName) && oldName.equals(other.oldName)
                    && newName.equals(other.newName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(kind, tableName, oldName, newName);
        }

        @Override
        public String toString() {
            return "rename " + kind.name().toLowerCase(Locale.ROOT) + " "
                    + (tableName == null ? "" : tableName + ".") + oldName + " -> " + newName;
        }
    }

    /** A clustered index that replaces the table's old one (null when it had none). */
    public static final class ClusteredIndexChanges {
        @Nullable
        private final NewIndex oldIndex;
        private final NewIndex newIndex;

        private ClusteredIndexChanges(@Nullable NewIndex oldIndex, NewIndex newIndex) {
            this.oldIndex = oldIndex;
            this.newIndex = checkNotNull(newIndex, "newIndex must not be null");
        }

        public static ClusteredIndexChanges clusteredIndexChanges(@Nullable NewIndex oldIndex, NewIndex newIndex) {
            return new ClusteredIndexChanges(oldIndex, newIndex);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ClusteredIndexChanges)) {
                return false;
            }
            ClusteredIndexChanges other = (ClusteredIndexChanges) o;
            return Objects.equals(oldIndex, other.oldIndex) && newIndex.equals(other.newIndex);
        }

        @Override
        public int hashCode() {
            return Objects.hash(oldIndex, newIndex);
        }

        @Override
        public String toString() {
            return "clustered " + oldIndex + " -> " + newIndex;
        }
    }
}
