package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.sqlframework.ISqlDataSource;

/* Factory to create prepared migration builder, which depends on changes model and database source. */
public interface IPreparedMigrationBuilderFactory {
    /**
     * Every argument is fixed for the returned builder, so a new model, database or configuration
     * needs a new builder.
     */
    IPreparedMigrationBuilder create(
            ChangesModel changesModel,
            ISqlDataSource sqlDataSource,
            MigrationConfiguration configuration);
}
