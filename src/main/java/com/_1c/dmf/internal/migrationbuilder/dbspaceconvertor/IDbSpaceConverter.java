package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.model.migration.MigrationModel;

/**
 * The result carries the migration model together with the set of tables the space uses.
 */
public interface IDbSpaceConverter {

    /**
     * Преобразование пространства баз данных в модель обновления
     *
     * @param dbSpace Пространство баз данных
     * @return Модель обновления и множество используемых пространством таблиц
     */
    WithUsedDbTables<MigrationModel> convertToMigrationModel(IDbSpace dbSpace);

}
