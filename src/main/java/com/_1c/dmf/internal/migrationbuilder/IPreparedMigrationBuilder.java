package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.migrationbuilder.IMigrationBuilder;

/* Migration builder if all services are collected in the factory. */
public interface IPreparedMigrationBuilder {

    /**
     * Runs every build phase and converts the result into a migration model.
     */
    IMigrationBuilder.ExtendedMigrationModel buildMigration();
}
