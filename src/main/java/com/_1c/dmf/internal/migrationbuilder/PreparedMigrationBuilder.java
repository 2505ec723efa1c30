/*
 * Turns a fixed list of build phases into a migration model. Each buildMigration call makes a
 * fresh database space and a fresh ChangesModelMapping and runs the phases in list order. Within a
 * phase, all builders run before any optimizer, so each later phase starts from the space the
 * earlier optimizers left. Builders get both the space and the shared mapping, while optimizers
 * get only the space. The finished space is converted once, and the mapping turns the used
 * non-temporary tables into their entities.
 */
package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.IDbSpaceConverter;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.WithUsedDbTables;
import com._1c.dmf.migrationbuilder.IMigrationBuilder;
import com._1c.dmf.model.migration.MigrationModel;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import static com.google.common.base.Preconditions.checkNotNull;

/* Migration model builder running the build phases over a fresh database space. */
public class PreparedMigrationBuilder implements IPreparedMigrationBuilder {


    /* Build phase: builders followed by optimizers. */
    public static class BuildPhase {
        /**
         * Builders run in list order, and all of them finish before the first optimizer of the
         * same phase runs; an empty list just skips that step.
         */
        private final ImmutableList<IDbSpaceBuilder> builders;
        private final ImmutableList<IDbSpaceOptimizer> optimizers;

        public BuildPhase(
                ImmutableList<IDbSpaceBuilder> builders,
                ImmutableList<IDbSpaceOptimizer> optimizers
        ) {
            checkNotNull(builders, "builders must not be null");
            checkNotNull(optimizers, "optimizers must not be null");
            this.builders = builders;
            this.optimizers = optimizers;
        }

        public ImmutableList<IDbSpaceBuilder> getBuilders() {
            return builders;
        }

        public ImmutableList<IDbSpaceOptimizer> getOptimizers() {
            return optimizers;
        }
    }

    private final IDbObjectFactory dbObjectFactory;
    private final ImmutableList<BuildPhase> buildPhases;
    private final IDbSpaceConverter dbSpaceConverter;

    public PreparedMigrationBuilder(
            IDbObjectFactory dbObjectFactory,
            ImmutableList<BuildPhase> buildPhases,
            IDbSpaceConverter dbSpaceConverter
    ) {
        checkNotNull(dbObjectFactory, "dbObjectFactory must not be null");
        checkNotNull(buildPhases, "buildPhases must not be null");
        checkNotNull(dbSpaceConverter, "dbSpaceConverter must not be null");

        this.dbObjectFactory = dbObjectFactory;
        this.buildPhases = buildPhases;
        this.dbSpaceConverter = dbSpaceConverter;
    }

    @Override
    public IMigrationBuilder.ExtendedMigrationModel buildMigration() {
        // Nothing carries over between calls, because both the space and the mapping are created
        // here for each build.
        IDbSpace dbSpace = dbObjectFactory.createDbSpace();
        IChangesModelMapping mapping = new ChangesModelMapping();
        for (BuildPhase phase : buildPhases) {
            for (IDbSpaceBuilder dbSpaceBuilder : phase.getBuilders()) {
                dbSpaceBuilder.build(dbSpace, mapping);
            }
            for (IDbSpaceOptimizer dbSpaceOptimizer : phase.getOptimizers()) {
                dbSpaceOptimizer.optimize(dbSpace);
            }
        }

        WithUsedDbTables<MigrationModel> migrationModelAndUsedTables = dbSpaceConverter
                .convertToMigrationModel(dbSpace);
        // Temporary tables are filtered out before the lookup, so getEntityByTable is only called
        // for non-temporary tables. ImmutableSet.copyOf keeps each entity once, in first-seen
        // order, and throws NullPointerException if a lookup yields null.
        return new IMigrationBuilder.ExtendedMigrationModel(
                migrationModelAndUsedTables.getResult(),
                ImmutableSet.copyOf(migrationModelAndUsedTables.getUsedTables().stream()
                        .filter(table -> !table.isTemporary())
                        .map(mapping::getEntityByTable)
                        .iterator())
        );
    }
}
