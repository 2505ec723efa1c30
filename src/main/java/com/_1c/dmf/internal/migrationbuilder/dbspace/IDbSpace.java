package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialCloneSqlVisitor;
import com._1c.dmf.model.ControlStaticInfo;

import java.util.Collection;

/**
 * Контейнер для объектов БД - таблиц, колонок, индексов, управлений, переносов и т.д. Интерфейс обеспечивает доступ к
 * управлению объектами БД.
 */
public interface IDbSpace {

    /**
     * Все таблицы компоновки.
     *
     * @return таблицы.
     */
    Collection<IDbTable> getTables();

    /**
     * Все управления компоновки.
     *
     * @return управления.
     */
    Collection<IDbControl> getControls();

    /**
     * Все переносы компоновки.
     *
     * @return переносы.
     */
    Collection<IDbTransfer> getTransfers();

    /**
     * Возвращает все переносы в таблицу.
     *
     * @param dbTarget таблица.
     * @return переносы в таблицу.
     */
    Collection<IDbTransfer> getTransfers(IDbTable dbTarget);

    /**
     * Возвращает группу таблиц, в которую входит переданная таблица.
     *
     * @param position размещение группы.
     * @param table таблица.
     * @return таблицы группы, в которую вошла переданная таблица.
     */
    Collection<IDbTable> getTableGroup(DbPosition position, IDbTable table);

    /**
     * Добавление новой таблицы.
     *
     * @param position размещение в {@code DbPosition}.
     * @param table проекция таблицы.
     * @return таблица.
     */
    IDbTable addTable(DbPosition position, IDbTableProjection table);

    /**
     * Добавление новой временной таблицы.
     *
     * @param table проекция таблицы.
     * @return таблица.
     */
    IDbTable addTemporaryTable(IDbTableProjection table);

    /**
     * Добавление нового управления.
     *
     * @param isCritical признак критичности.
     * @param staticInfo код системной проверки.
     * @return управление.
     */
    IDbControl addControl(boolean isCritical, ControlStaticInfo staticInfo);

    /**
     * Добавление нового переноса в таблицу.
     *
     * @param table целевая таблица.
     * @return перенос.
     */
    IDbTransfer addTransfer(IDbTable table);

    /**
     * Добавление группы таблиц в {@link IDbSpace}.
     *
     * @param position размещение группы.
     * @param tables таблицы группы.
     */
    void addTableGroup(DbPosition position, Collection<IDbTable> tables);

    /**
     * Слияние таблиц. Включаются все свойства, в том числе внутренние
     * объекты - колонки, индексы.
     *
     * @param mergingMap пары сливаемых таблиц.
     */
    void merge(MergingMap<IDbTable, TableMergePair> mergingMap);

    /**
     * Удаление переноса.
     *
     * @param transfer перенос к удалению.
     */
    void remove(IDbTransfer transfer);

    /**
     * Обработка SQL-конструкций текущего пространства с помощью переданного visitor'а.
     * @param sqlCloneVisitor - visitor для обработки SQL-конструкций.
     */
    void processSql(SpecialCloneSqlVisitor sqlCloneVisitor);

}
