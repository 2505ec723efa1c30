package com._1c.dmf.internal.migrationbuilder.specialsql;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sqlframework.visitor.BaseSqlAggregator;

import java.util.function.BinaryOperator;

import javax.annotation.Nullable;

/**
 * Агрегатор для sql выражений, содержащих элементы специального SQL для представления данных DMF в БД.
 */
public abstract class SpecialSqlAggregator<T> extends BaseSqlAggregator<T> {

    /**
     * identity may be null and is what the default visitDbTableReference returns; the accumulator
     * is required.
     */
    protected SpecialSqlAggregator(@Nullable T identity, BinaryOperator<T> accumulator) {
        super(identity, accumulator);
    }

    @Override
    public T visit(@Nullable SqlExpression sqlExpression) {
        if (sqlExpression instanceof DbColumnExpression) {
            DbColumnExpression ce = (DbColumnExpression) sqlExpression;
            // The column's result is built from its table reference's result. Nothing is cached
            // here, so a reference used by several columns is aggregated once per occurrence.
            return visitDbColumnExpression(visit(ce.getTableReference()), ce.getDbColumn());
        }
        return super.visit(sqlExpression);
    }

    @Override
    public T visit(@Nullable TableSource tableSource) {
        if (tableSource instanceof DbTableReference) {
            // Unlike the clone visitor, this calls visitDbTableReference again on every visit of
            // the same reference.
            return visitDbTableReference(((DbTableReference)tableSource).getDbTable());
        }
        return super.visit(tableSource);
    }

    /**
     * Возвращает результат агрегации для выражения {@link DbColumnExpression}.
     * По умолчанию возвращает результат посещения ссылки на таблицу.
     *
     * @param visitedTableReference результат посещения ссылки на таблицу, полученный в
     *                              {@link SpecialSqlAggregator#visitDbTableReference(IDbTable)}.
     * @param dbColumn              {@link IDbColumn} задающий целевую колонку
     * @return результат агрегации для выражения {@link DbColumnExpression}
     */
    protected T visitDbColumnExpression(T visitedTableReference, IDbColumn dbColumn) {
        // By default the column itself adds nothing beyond its table's result.
        return visitedTableReference;
    }

    /**
     * Возвращает результат агрегации для выражения {@link DbTableReference}.
     * По умолчанию возвращает нейтральный элемент.
     *
     * @param dbTable {@link IDbTable} из {@link DbTableReference}.
     * @return результат агрегации для выражения {@link DbTableReference}
     */
    protected T visitDbTableReference(final IDbTable dbTable) {
        // May be null when the aggregator was built with a null identity.
        return getIdentity();
    }

}
