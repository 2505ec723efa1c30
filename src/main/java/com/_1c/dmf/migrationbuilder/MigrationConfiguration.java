package com._1c.dmf.migrationbuilder;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.locale.LocaleOptions;
import com.google.common.base.Preconditions;

/**
 * Конфигурация созданных миграций.
 *
 */
public class MigrationConfiguration {

    private final DatabaseType databaseType;
    private final LocaleOptions localeOptions;

    /**
     * Конструктор.
     *
     * @param databaseType    тип БД к которой будут применяться миграция
     * @param localeOptions набор локалей для которых будет произведена миграция
     */
    public MigrationConfiguration(DatabaseType databaseType, LocaleOptions localeOptions) {
        // Both values are required and fixed at construction, so one configuration can be passed
        // to several buildMigration calls without changing between them.
        Preconditions.checkNotNull(databaseType, "databaseType must not be null");
        Preconditions.checkNotNull(localeOptions, "localeOptions must not be null");
        this.databaseType = databaseType;
        this.localeOptions = localeOptions;
    }

    /**
     * Возвращает тип БД, заданный в конструкторе.
     */
    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * Возвращает локали миграции, заданные в конструкторе.
     */
    public LocaleOptions getLocaleOptions() {
        return localeOptions;
    }
}
