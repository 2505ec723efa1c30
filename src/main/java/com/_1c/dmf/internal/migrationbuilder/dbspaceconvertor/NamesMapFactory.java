/*
 * Derives the before-commit and after-commit name of every table, index and column of a database
 * space and packs them into a NamesMap. An object present on a side keeps that side's name. A name
 * missing on a side is built from the other side's name plus the suffix _NO or _OO. Temporary
 * objects and the special cases below take the target name instead.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

public class NamesMapFactory implements INamesMapFactory {

    @Override
    public NamesMap createNamesMap(IDbSpace space) {
        Preconditions.checkNotNull(space, "space must not be null");

        NamesMap.NamesMapBuilder builder = NamesMap.builder();

        for (IDbTable table : space.getTables()) {
            builder.addName(table, nameBeforeCommit(table), nameAfterCommit(table));

            // Groups the table's indexes by before-commit name so that a dropped index and a
            // created index sharing that name can be found.
            Multimap<SqlIdentifier, IDbIndex> indexMap =
                Multimaps.index(table.getIndexes(), this::nameBeforeCommit);

            for (IDbIndex dbIndex : table.getIndexes()) {
                SqlIdentifier indexNameBeforeCommit = nameBeforeCommit(dbIndex);

                // Удаляемый индекс сохраняет своё имя, если до коммита под тем же именем
                // числится индекс, присутствующий только в приёмнике.
                if (dbIndex.presentOnlyInSource() &&
                    indexMap.get(indexNameBeforeCommit)
                        .stream()
                        .anyMatch(IDbObject::presentOnlyInTarget)
                ) {
                    builder.addName(dbIndex, indexNameBeforeCommit);
                } else {
                    // Otherwise the general rules apply, so a source-only, non-temporary index
                    // ends up with an _OO-suffixed name after commit.
                    builder.addName(dbIndex, indexNameBeforeCommit, nameAfterCommit(dbIndex));
                }
            }

            for (IDbColumn dbColumn : table.getColumns()) {
                // Колонка удаляемой таблицы, удаляемая вместе с ней, сохраняет исходное имя
                if (table.presentOnlyInSource() && dbColumn.presentOnlyInSource()) {
                    builder.addName(dbColumn, dbColumn.onSource().getName());
                }
                // Колонка создаваемой таблицы, создаваемая вместе с ней, сразу получает итоговое имя
                else if (table.presentOnlyInTarget() && dbColumn.presentOnlyInTarget()) {
                    builder.addName(dbColumn, dbColumn.onTarget().getName());
                } else {
                    // A column added to or dropped from a table that exists on both sides lands
                    // here and gets a synthesized name on the side where it is missing.
                    builder.addName(dbColumn, nameBeforeCommit(dbColumn), nameAfterCommit(dbColumn));
                }
            }
        }

        return builder.build();
    }

    private SqlIdentifier nameBeforeCommit(IDbObject<?> dbObject) {
        if (dbObject.presentInSource()) {
            return dbObject.onSource().getName();
        } else if (dbObject.isTemporary()) {
            return dbObject.onTarget().getName();
        }

        // Reached for an object absent from the source and not temporary; for example, a
        // target-only, non-temporary index gets its target name's string form followed by _NO.
        return SqlIdentifier.name(dbObject.onTarget().getName() + "_NO");
    }

    private SqlIdentifier nameAfterCommit(IDbObject<?> dbObject) {
        if (dbObject.presentInTarget() || dbObject.isTemporary()) {
            return dbObject.onTarget().getName();
        }
        // Reached for an object absent from the target and not temporary, whose source name then
        // forms the base for the _OO suffix.
        return SqlIdentifier.name(dbObject.onSource().getName() + "_OO");
    }

}
