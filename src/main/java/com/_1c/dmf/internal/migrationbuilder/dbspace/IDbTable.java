package com._1c.dmf.internal.migrationbuilder.dbspace;

import java.util.List;

/**
 * Таблица базы данных. Представление включает в себя исходную таблицу, которая может и отсутствовать и целевую, которая может быть временной.
 */
public interface IDbTable extends IDbObject<IDbTableProjection> {

    /**
     * Возвращает список колонок этой таблицы.
     *
     * @return список колонок.
     */
    List<IDbColumn> getColumns();

    /**
     * Возвращает список индексов этой таблицы.
     *
     * @return список индексов.
     */
    List<IDbIndex> getIndexes();

    /**
     * Добавляет колонку в таблицу, возвращая представление колонки.
     *
     * @param position размещение новой колонки.
     * @param columnProjection проекция колонки.
     * @return колонка.
     */
    IDbColumn addColumn(DbPosition position, IDbColumnProjection columnProjection);

    /**
     * Добавляет временную колонку в таблицу.
     *
     * @param columnProjection проекция.
     * @return добавленная колонка.
     */
    IDbColumn addTemporaryColumn(IDbColumnProjection columnProjection);

    /**
     * Удаляет колонку в любом размещении.
     *
     * @param column колонка, которую необходимо удалить.
     */
    void removeColumn(IDbColumn column);

    /**
     * Добавляет индекс в таблицу, возвращая представление индекса.
     *
     * @param position размещение нового индекса.
     * @param indexProjection проекция индекса.
     * @return индекс.
     */
    IDbIndex addIndex(DbPosition position, IDbIndexProjection indexProjection);

    /**
     * Удаляет индекс в любом размещении.
     *
     * @param index индекс.
     */
    void removeIndex(IDbIndex index);

}
