/*
 * Guice module binding the validator, names map factory and converter interfaces to the
 * implementations that DbSpaceConverter receives by field injection.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com.google.inject.AbstractModule;

/**
 * {@link IDbSpaceConverter} Guice module.
 */
public class DbSpaceConverterModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(IDbSpaceValidator.class).to(DbSpaceValidator.class);
        bind(INamesMapFactory.class).to(NamesMapFactory.class);

        bind(IDbSpaceConverter.class).to(DbSpaceConverter.class);
    }
}
