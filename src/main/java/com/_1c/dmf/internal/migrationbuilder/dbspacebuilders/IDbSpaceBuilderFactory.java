package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.sqlframework.ISqlDataSource;

/**
 * Фабрика для создания построителей, заполняющих сущности для формирования скриптов обновления БД
 * (таблицы, поля, индексы, переносы данных и т.п.)
 */
public interface IDbSpaceBuilderFactory {

    /**
     * Создает построитель, добавляющий таблицы по модели сущностей
     *
     * @param position позиция, в которой будут созданы таблицы
     * @return построитель
     */
    IDbSpaceBuilder createDbTablesBuilderFromEntitiesModel(DbPosition position);

    /**
     * Cоздает построитель, добавляющий таблицы в группы на заданной позиции
     *
     * @param position позиция, на которой группы будут созданы
     * @return построитель
     */
    IDbSpaceBuilder createDbTableGroups(DbPosition position);

    /**
     * Создает построитель, добавляющий колонки таблицам по БД источника
     *
     * @param sqlDataSource источник данных
     * @return построитель
     */
    IDbSpaceBuilder createDbColumnsBuilderFromDatabase(ISqlDataSource sqlDataSource);

    /**
     * Создает построитель, добавляющий колонки таблицам по модели сущностей, под требуемую совместимость СУБД
     *
     * @param position позиция, в которой будут созданы колонки
     * @param compatibilityMode требуемая платформа (совместимость СУБД)
     * @return построитель
     */
    IDbSpaceBuilder createDbColumnsBuilderFromEntitiesModel(DbPosition position,
            CompatibilityMode compatibilityMode);

    /**
     * Создает построитель, добавляющий временные таблицы
     *
     * @return построитель
     */
    IDbSpaceBuilder createTemporaryTablesBuilder();

    /**
     * Создает построитель, добавляющий на позицию Target колонки для независимых разделителей источника
     *
     * @return построитель
     */
    IDbSpaceBuilder createSourceSeparatorColumnsBuilder();

    /**
     * Создает построитель, добавляющий индексы таблицам по БД источника
     *
     * @param sqlDataSource источник данных
     * @return построитель
     */
    IDbSpaceBuilder createDbIndexesBuilderFromDatabase(ISqlDataSource sqlDataSource);

    /**
     * Создает построитель, добавляющий индексы таблицам по модели сущностей, под требуемую совместимость СУБД
     *
     * @param position позиция, в которой будут созданы индексы
     * @param compatibilityMode требуемая платформа (совместимость СУБД)
     * @return построитель
     */
    IDbSpaceBuilder createDbIndexesBuilderFromEntities(DbPosition position, CompatibilityMode compatibilityMode);

    /**
     * Создает построитель, добавляющий перенос данных между таблицами базы кода
     *
     * @return построитель
     */
    IDbSpaceBuilder createDbTransferBuilder();

    /**
     * Создает построитель, добавляющий перенос данных в временные таблицы на позиции Source
     *
     * @return построитель
     */
    IDbSpaceBuilder createTemporaryTablesTransferBuilder();

    /**
     * Создает построитель, добавляющий перенос данных в поле "ключ записи" в базе-источнике
     *
     * @return построитель
     */
    IDbSpaceBuilder createInternalKeyColumnTransferBuilder();

    /**
     * Создает построитель, добавляющий проверки (контроли) из модели изменений
     *
     * @return построитель
     */
    IDbSpaceBuilder createDbControlsBuilder();

}
