package com._1c.dmf.internal.migrationbuilder.dbspace;

import java.util.Collection;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Проекция индекса на исходную или целевую таблицу.
 *
 * @see IDbIndex
 */
public interface IDbIndexProjection extends IDbObjectProjection {

    /**
     * Order is part of equality, since equalsExceptNames compares these lists.
     */
    List<IDbColumn> getColumns();

    boolean isUnique();

    boolean isClustered();

    /**
     * Uniqueness can change after creation; equalsExceptNames takes it into account.
     */
    void setUnique(boolean isUnique);

    /**
     * Clustering can change after creation; equalsExceptNames takes it into account.
     */
    void setClustered(boolean isClustered);

    /**
     * Добавляет колонки в список колонок этого индекса.
     *
     * @param dbColumns добавляемые колонки.
     */
    void addAll(Collection<IDbColumn> dbColumns);

    /**
     * Добавляет колонку в список колонок этого индекса.
     *
     * @param column добавляемая колонка.
     */
    void add(IDbColumn column);

    /**
     * Заменяет колонки текущего индекса на полученные переданной функцией.
     *
     * @param oldColumnToReplaceWith замена старой колонки на новую.
     */
    void replaceAllColumns(UnaryOperator<IDbColumn> oldColumnToReplaceWith);

    /**
     * Поверхностная проверка на равенство двух индексов. Равны, если списки
     * колонок совпадают, индексы являются либо одновременно уникальными
     * либо одновременно неуникальными, одновременно кластерными либо одновременно не кластерными.
     * @param other индекс, с которым происходит сравнение.
     * @return true, если {@code other} равен текущему без учета имен.
     */
    boolean equalsExceptNames(IDbIndexProjection other);

}
