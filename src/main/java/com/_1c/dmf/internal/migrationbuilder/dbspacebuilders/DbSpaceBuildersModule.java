/*
 * Guice module that binds the three naming-service interfaces and IDbSpaceBuilderFactory to their
 * implementations. Injecting the factory interface therefore yields a DbSpaceBuilderFactory, and
 * Guice then fills its @Inject fields.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.ColumnNamesService;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.IColumnNamesService;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.IIndexNamesService;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.ITableNamesService;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.IndexNamesService;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.TableNamesService;
import com.google.inject.AbstractModule;

/**
 * Конфигурирует все классы, которые отвечают за создание свойств БД.
 */
public class DbSpaceBuildersModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(IColumnNamesService.class).to(ColumnNamesService.class);
        bind(IIndexNamesService.class).to(IndexNamesService.class);
        bind(ITableNamesService.class).to(TableNamesService.class);
        // No scope is given, so Guice creates a new factory for every injection. The factory's
        // other dependencies, such as ChangesModel, are not bound in this module.
        bind(IDbSpaceBuilderFactory.class).to(DbSpaceBuilderFactory.class);
    }
}
