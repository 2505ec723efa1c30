package com._1c.dmf.internal.migrationbuilder.specialsql;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sqlframework.visitor.CloneSqlVisitor;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Позволяет производить клонирование sql выражений содержащих элементы специального SQL для представления
 * данных DMF в БД.
 */
public abstract class SpecialCloneSqlVisitor extends CloneSqlVisitor {

    /**
     * Посещённые {@link DbTableReference} чтобы при повторном посещении возвращать сразу посещённое.
     */
    private final Map<DbTableReference, TableSource> dbTableReferences = Maps.newHashMap();

    @Override
    public SqlExpression visit(@Nullable SqlExpression sqlExpression) {
        if (sqlExpression instanceof DbColumnExpression) {
            DbColumnExpression ce = (DbColumnExpression) sqlExpression;
            // The table reference goes through visit(TableSource), so every column sharing one
            // reference receives the same cached table source.
            return visitDbColumnExpression(visit(ce.getTableReference()), ce.getDbColumn());
        }
        return super.visit(sqlExpression);
    }

    @Override
    public TableSource visit(@Nullable TableSource tableSource) {
        if (tableSource instanceof DbTableReference) {
            DbTableReference dbTableReference = (DbTableReference)tableSource;
            // containsKey rather than a null check from get, so visitDbTableReference runs once
            // per reference even if it returns null. The cache lives as long as this visitor, so
            // reusing one instance across expressions shares these results.
            if (!dbTableReferences.containsKey(tableSource)) {
                dbTableReferences.put(dbTableReference, visitDbTableReference(dbTableReference.getDbTable()));
            }
            return dbTableReferences.get(tableSource);
        }
        return super.visit(tableSource);
    }

    /**
     * Возвращает визитированое выражение {@link DbColumnExpression}.
     * По умолчанию клонирует DbColumnExpression.
     *
     * @param visitedTableReference {@link TableSource} задающий таблицу, полученный в результате посещения
     *                              ссылки на таблицу.
     *                              Тип {@link TableSource} задаётся в
     *                              {@link SpecialCloneSqlVisitor#visitDbTableReference(IDbTable)}.
     * @param dbColumn              {@link IDbColumn} задающий целевую колонку
     * @return визитированое выражение {@link DbColumnExpression}
     */
    protected SqlExpression visitDbColumnExpression(TableSource visitedTableReference, IDbColumn dbColumn) {
        // Holds only while visitDbTableReference yields a DbTableReference; a subclass returning
        // another TableSource there must override this method too, or the cast fails.
        return new DbColumnExpression((DbTableReference) visitedTableReference, dbColumn);
    }

    /**
     * Возвращает визитированое выражение {@link DbTableReference}.
     * По умолчанию клонирует DbTableReference.
     *
     * @param dbTable {@link IDbTable} из {@link DbTableReference}.
     * @return визитированое выражение {@link DbTableReference}
     */
    protected TableSource visitDbTableReference(final IDbTable dbTable) {
        return new DbTableReference(dbTable);
    }

}
