package com._1c.dmf.migrationbuilder;

import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

/**
 * Интерфейс, который предоставляет возможность создания миграций данных по изменениям модели данных DMF.
 */
public interface IMigrationBuilder {

    /**
     * Создаёт модель миграции по изменениям модели DMF.
     *
     * @param changePlan               изменения в структуре данных, которые необходимо перенести
     * @param dataSource               источник данных в базе данных
     * @param migrationConfiguration конфигурация, в соответствии с которой генерируется скрипт
     * @return модель миграции
     */
    ExtendedMigrationModel buildMigration(ChangesModel changePlan, ISqlDataSource dataSource,
                                          MigrationConfiguration migrationConfiguration);

    /**
     * Расширенная модель миграции, содержащая дополнительно набор {@link Entity}, которые упоминаются в
     * {@link MigrationModel}
     *
     */
    class ExtendedMigrationModel {

        private final MigrationModel migrationModel;
        private final ImmutableSet<Entity> entitiesInMigrationModel;

        /**
         * Both arguments are required; an empty set is accepted. The set is a Guava ImmutableSet,
         * so callers of getEntitiesInMigrationModel cannot change it.
         */
        public ExtendedMigrationModel(MigrationModel migrationModel,
                                      ImmutableSet<Entity> entitiesInMigrationModel) {
            Preconditions.checkNotNull(migrationModel, "migrationModel must not be null");
            Preconditions.checkNotNull(entitiesInMigrationModel, "entitiesInMigrationModel must not be null");
            this.migrationModel = migrationModel;
            this.entitiesInMigrationModel = entitiesInMigrationModel;
        }

        /**
         * Возвращает {@link MigrationModel}.
         */
        public MigrationModel getMigrationModel() {
            return migrationModel;
        }

        /**
         * Возвращает набор {@link Entity}.
         */
        public ImmutableSet<Entity> getEntitiesInMigrationModel() {
            // Lists the entities referenced by the migration model returned alongside it, not
            // every entity in the changes model.
            return entitiesInMigrationModel;
        }
    }

}
