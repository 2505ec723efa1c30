/*
 * A Guice module that binds the column service, the constant generator and the merging conditions
 * to one DBMS family. The family is chosen by the database type given to the constructor.
 * configure throws for any other database type, so an unsupported database fails when the injector
 * is built.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql.MsSqlColumnService;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql.MsSqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql.MsSqlMergingConditions;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.postgresql.PostgresqlColumnService;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.postgresql.PostgresqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.postgresql.PostgresqlMergingConditions;
import com._1c.dmf.internal.migrationbuilder.optimizers.merging.IMergingConditions;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com.google.inject.AbstractModule;

/**
 * Module for DBMS-specific interfaces.
 *
 */
public class DbmsFeatureModule extends AbstractModule {

  private final DatabaseType databaseType;

  public DbmsFeatureModule(DatabaseType databaseType) {
    this.databaseType = databaseType;
  }

  @Override
  protected void configure() {
    // A null databaseType makes this switch throw a NullPointerException rather than reach the
    // default branch.
    switch (databaseType) {
      case MS_SQL_SERVER:
        bind(ISqlColumnService.class).to(MsSqlColumnService.class);
        bind(ISqlConstantGenerator.class).to(MsSqlConstantGenerator.class);
        bind(IMergingConditions.class).to(MsSqlMergingConditions.class);
        break;
      case POSTGRESQL:
        bind(ISqlColumnService.class).to(PostgresqlColumnService.class);
        bind(ISqlConstantGenerator.class).to(PostgresqlConstantGenerator.class);
        bind(IMergingConditions.class).to(PostgresqlMergingConditions.class);
        break;
      default:
        // Every database type other than the two above ends here, with a localized
        // MigrationBuilderException.
        throw new MigrationBuilderException(IMessagesList.Messages.migration_builder_does_not_support_database(
            databaseType
        ));
    }
  }
}
