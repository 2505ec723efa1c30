package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.model.ControlStaticInfo;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.Source;

import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Описание проверки отчета о сопоставлении.
 * Интерфейс чтения-записи, так как на первом проходе создается объект таблицы, а на втором - к нему же добавляются колонки.
 */
public interface IDbControl {

    /**
     * Возвращает критичность проверки.
     *
     * @return да или нет.
     */
    boolean isCritical();

    /**
     * Возвращает код системной проверки. Системная проверка - это проверка, которая зашита в код
     * механизма миграции.
     *
     * @return код системной проверки.
     */
    ControlStaticInfo getControlCode();

    /**
     * Возвращает {@code SQL-}источник данных для первоначального заполнения.
     *
     * @return {@code SQL-}источник данных.
     */
    @Nullable Source getControlSource();

    /**
     * Возвращает функции получения колонок контроля.
     *
     * @return список функций получения.
     */
    List<Function<IRow, Object>> getControlColumns();

    /**
     * Устанавливает источник данных для первоначального заполнения (таблицы {@code SQL}).
     * @param controlSource источник данных.
     */
    void setControlSource(Source controlSource);

    /**
     * Добавление функции получения колонки.
     *
     * @param columnFunction функция получения колонки.
     */
    void addColumn(Function<IRow, Object> columnFunction);

}
