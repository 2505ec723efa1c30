// Stand-in for the unavailable 1C module com._1c.dmf.model.migration (migration model); written from this project's callers.
package com._1c.dmf.model.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.collect.ImmutableList;

/** The tables, columns and indexes dropped after the commit (after-commit names). */
public final class Clear {
    private final List<DeletedObject> deletedObjects;

    private Clear(List<DeletedObject> deletedObjects) {
        this.deletedObjects = ImmutableList.copyOf(deletedObjects);
    }

    public static Clear clear(List<DeletedObject> deletedObjects) {
        return new Clear(deletedObjects);
    }

    public List<DeletedObject> getDeletedObjects() {
        return deletedObjects;
    }

    @Override
    public String toString() {
        return "Clear" + deletedObjects;
    }

    /** A table, or a column or index of a table, to drop. */
    public static final class DeletedObject {
        private enum Kind { TABLE, COLUMN, INDEX }

        private final Kind kind;
        private final SqlIdentifier tableName;
        @Nullable
        private final SqlIdentifier objectName;

        private DeletedObject(Kind kind, SqlIdentifier tableName, @Nullable SqlIdentifier objectName) {
            this.kind = kind;
            this.tableName = checkNotNull(tableName, "tableName must not be null");
            this.objectName = kind == Kind.TABLE ? null : checkNotNull(objectName, "objectName must not be null");
        }

        public static DeletedObject deletedTable(SqlIdentifier tableName) {
            return new DeletedObject(Kind.TABLE, tableName, null);
        }

        public static DeletedObject deletedColumn(SqlIdentifier tableName, SqlIdentifier columnName) {
            return new DeletedObject(Kind.COLUMN, tableName, columnName);
        }

        public static DeletedObject deletedIndex(SqlIdentifier tableName, SqlIdentifier indexName) {
            return new DeletedObject(Kind.INDEX, tableName, indexName);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DeletedObject)) {
                return false;
            }
            DeletedObject other = (DeletedObject) o;
            return kind == other.kind && tableName.equals(other.tableName)
                    && Objects.equals(objectName, other.objectName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(kind, tableName, objectName);
        }

        @Override
        public String toString() {
            return "drop " + kind.name().toLowerCase(Locale.ROOT) + " " + tableName
                    + (objectName == null ? "" : "." + objectName);
        }
    }
}
