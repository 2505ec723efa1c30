/*
 * Holds the name each table, column or index of a database space carries before commit and the
 * name it carries after. The map is filled once through NamesMapBuilder and cannot change
 * afterwards. beforeCommit, afterCommit and renameNeeded look up the same pair and reject objects
 * that were never added.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

public class NamesMap {

    public static NamesMapBuilder builder() {
        return new NamesMapBuilder();
    }

    private final ImmutableMap<IDbObject<?>, NamePair> namesMap;

    /**
     * Both names are required; an object whose name does not change stores the same identifier
     * twice.
     */
    private static class NamePair {

        public final SqlIdentifier beforeCommitName;

        public final SqlIdentifier afterCommitName;

        private NamePair(SqlIdentifier beforeCommitName, SqlIdentifier afterCommitName) {
            Preconditions.checkNotNull(beforeCommitName, "beforeCommitName must not be null");
            Preconditions.checkNotNull(afterCommitName, "afterCommitName must not be null");

            this.beforeCommitName = beforeCommitName;
            this.afterCommitName = afterCommitName;
        }

    }

    private NamesMap(ImmutableMap<IDbObject<?>, NamePair> namesMap) {
        Preconditions.checkNotNull(namesMap, "namesMap must not be null");
        this.namesMap = namesMap;
    }

    public SqlIdentifier beforeCommit(IDbObject<?> dbObject) {
        Preconditions.checkNotNull(dbObject, "dbObject must not be null");
        // Looking up an unknown object fails with IllegalArgumentException naming that object,
        // instead of returning null.
        Preconditions.checkArgument(namesMap.containsKey(dbObject),
            "This names map does not contain dbObject \"%s\"", dbObject);

        return namesMap.get(dbObject).beforeCommitName;
    }

    public SqlIdentifier afterCommit(IDbObject<?> dbObject) {
        Preconditions.checkNotNull(dbObject, "dbObject must not be null");
        Preconditions.checkArgument(namesMap.containsKey(dbObject),
            "This names map does not contain dbObject \"%s\"", dbObject);

        return namesMap.get(dbObject).afterCommitName;
    }
    
    /**
     * Переименование требуется только если меняется имя объекта базы.
     * 
     * @param dbObject объект базы данных.
     * @return {@code true}, если имя DbObject до коммита отличается от имени после коммита.
     */
    public boolean renameNeeded(IDbObject<?> dbObject) {
        Preconditions.checkNotNull(dbObject, "dbObject must not be null");
        Preconditions.checkArgument(namesMap.containsKey(dbObject),
            "This names map does not contain dbObject \"%s\"", dbObject);

        NamePair pair = namesMap.get(dbObject);
        // Compared with SqlIdentifier.equals, so pairs made by the single-name addName always
        // yield false here.
        return !pair.beforeCommitName.equals(pair.afterCommitName);
    }

    public static class NamesMapBuilder {

        /**
         * Guava's ImmutableMap.Builder rejects duplicate keys when build runs, so adding the same
         * object twice makes build throw IllegalArgumentException.
         */
        private final ImmutableMap.Builder<IDbObject<?>, NamePair> mapBuilder = ImmutableMap.builder();

        /**
         * Private, so instances come only from NamesMap.builder().
         */
        private NamesMapBuilder() {
        }

        public NamesMapBuilder addName(IDbObject<?> dbObject, SqlIdentifier beforeCommitName,
                SqlIdentifier afterCommitName) {

            Preconditions.checkNotNull(dbObject, "dbObject must not be null");
            mapBuilder.put(dbObject, new NamePair(beforeCommitName, afterCommitName));

            return this;
        }

        public NamesMapBuilder addName(IDbObject<?> dbObject, SqlIdentifier name) {
            Preconditions.checkNotNull(dbObject, "dbObject must not be null");
            // Stores the same name before and after commit, so renameNeeded reports false for this
            // object.
            return addName(dbObject, name, name);
        }

        public NamesMap build() {
            return new NamesMap(mapBuilder.build());
        }

    }

}
