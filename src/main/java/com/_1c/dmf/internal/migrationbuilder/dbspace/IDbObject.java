package com._1c.dmf.internal.migrationbuilder.dbspace;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Любой объект, с которым работает построитель миграции - таблица, колонка, индекс и т.д. Интерфейс работает с любым
 * объектом, который имеет проекции на исходную и целевую таблицу.
 *
 * @see DbPosition
 */
public interface IDbObject<T extends IDbObjectProjection> {

    /**
     * Добавление проекции объекта в переданное размещение.
     *
     * @param position размещение.
     * @param projection проекция.
     */
    void addProjection(DbPosition position, T projection);

    /**
     * Перемещение проекции из одного размещения в другое.
     *
     * @param from источник размещения.
     * @param to цель размещения.
     */
    void moveProjection(DbPosition from, DbPosition to);

    /**
     * Замена существующей проекции переданной.
     *
     * @param position размещение существующей проекции.
     * @param newProjection новая проекция.
     */
    void replaceProjection(DbPosition position, T newProjection);

    /**
     * Удаление проекции из размещения.
     *
     * @param position размещение.
     */
    void deleteProjection(DbPosition position);

    /**
     * Проекция в переданном размещении.
     *
     * @param position размещение.
     * @return проекция.
     */
    T projectOn(DbPosition position);

    /**
     * Проверяет наличие объекта в исходной или целевой таблицах.
     *
     * @param position размещение объекта.
     * @return 'да' или 'нет'.
     */
    boolean presentIn(DbPosition position);

    /**
     * Проверяет наличие объекта только в исходной или целевой таблицах.
     *
     * @param position размещение объекта.
     * @return 'да' или 'нет'.
     */
    boolean presentOnlyIn(DbPosition position);

    /**
     * Флаг того, является ли этот объект временным.
     *
     * @return 'да' или 'нет'.
     */
    boolean isTemporary();

    /**
     * Возвращает список проекций объекта во всех размещениях, где он присутствует.
     *
     * @return список проекций.
     */
    default List<T> getProjections() {
        // Walks DbPosition in declaration order, so a source projection always comes before a
        // target one. Positions where presentIn is false are skipped. The list therefore holds
        // zero, one or two projections, and it is a new list on each call.
        return Stream.of(DbPosition.values())
                .filter(this::presentIn)
                .map(this::projectOn)
                .collect(Collectors.toList());
    }

    /**
     * Проекция исходной таблицы.
     *
     * @return проекция.
     */
    default T onSource() {
        // Does not check presence itself. Call presentInSource first when the object may have no
        // source projection.
        return projectOn(DbPosition.SOURCE);
    }

    /**
     * Проекция целевой таблицы.
     *
     * @return проекция.
     */
    default T onTarget() {
        // Does not check presence itself. Call presentInTarget first when the object may have no
        // target projection.
        return projectOn(DbPosition.TARGET);
    }

    /**
     * Проверяет наличие объекта в исходной таблице.
     *
     * @return 'да' или 'нет'.
     */
    default boolean presentInSource() {
        return presentIn(DbPosition.SOURCE);
    }

    /**
     * Проверяет наличие объекта в целевой таблице.
     *
     * @return 'да' или 'нет'.
     */
    default boolean presentInTarget() {
        return presentIn(DbPosition.TARGET);
    }

    /**
     * Проверяет наличие объекта только в исходной таблице.
     *
     * @return 'да' или 'нет'.
     */
    default boolean presentOnlyInSource() {
        // The exact "only" rule comes from the presentOnlyIn implementation. This method just
        // fixes the position to SOURCE.
        return presentOnlyIn(DbPosition.SOURCE);
    }

    /**
     * Проверяет наличие объекта только в целевой таблице.
     *
     * @return 'да' или 'нет'.
     */
    default boolean presentOnlyInTarget() {
        return presentOnlyIn(DbPosition.TARGET);
    }

}
