package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.ColumnDefinition;

/**
 * Интерфейс для 'фабрики' для создания объектов &laquo;внутренней реляционной модели&raquo;
 */
public interface IDbObjectFactory {

    /**
     * Создать новое &laquo;пространство БД&raquo; (по сути, новый экземпляр {@link IDbSpace})
     *
     * @return новый экземпляр {@link IDbSpace}
     */
    IDbSpace createDbSpace();

    /**
     * Создать новую таблицу БД
     *
     * @param name    идентификатор имени таблицы в БД
     * @param isLocal флаг локальности таблицы (флаг временной таблицы)
     * @return новый экземпляр {@link IDbTableProjection}
     */
    IDbTableProjection createDbTable(SqlIdentifier name, boolean isLocal);

    /**
     * Создать новую колонку БД
     *
     * @param name             идентификатор имени колонки в БД
     * @param columnDefinition описание конкретной колонки таблицы
     * @param isComputed       является ли колонка вычисляемой
     * @return новый экземпляр {@link IDbColumnProjection}
     */
    IDbColumnProjection createDbColumn(
            SqlIdentifier name,
            ColumnDefinition columnDefinition,
            boolean isComputed);

    /**
     * Создать новый индекс БД
     *
     * @param name идентификатор имени индекса в БД
     * @return новый экземпляр {@link IDbIndexProjection}
     */
    IDbIndexProjection createDbIndex(SqlIdentifier name);

    /**
     * Создать новую колонку БД (не вычисляемую)
     *
     * @param name             идентификатор имени колонки в БД
     * @param columnDefinition описание конкретной колонки таблицы
     * @return новый экземпляр {@link IDbColumnProjection}
     */
    default IDbColumnProjection createDbColumn(SqlIdentifier name, ColumnDefinition columnDefinition) {
        // Same as the three-argument form with isComputed false, giving an ordinary column. The
        // name and definition are passed through unchanged.
        return createDbColumn(name, columnDefinition, false);
    }

    /**
     * Создать новую вычисляемую колонку БД
     *
     * @param name             идентификатор имени колонки в БД
     * @param columnDefinition описание конкретной колонки таблицы
     * @return новый экземпляр {@link IDbColumnProjection}
     */
    default IDbColumnProjection createComputedDbColumn(SqlIdentifier name, ColumnDefinition columnDefinition) {
        // Same as the three-argument form with isComputed true. This flag is the only argument
        // that differs from createDbColumn(name, columnDefinition).
        return createDbColumn(name, columnDefinition, true);
    }
}
