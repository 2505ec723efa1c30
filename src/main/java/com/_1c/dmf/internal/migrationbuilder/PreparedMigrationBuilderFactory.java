/*
 * Assembles a PreparedMigrationBuilder for one changes model, data source and configuration. It
 * first checks the inputs and the database type. It then builds a Guice injector from the changes
 * model, the locale options and modules parameterized by database type, and pulls the builder
 * factory, merging conditions, object factory and converter from it. The first of two phases
 * builds source and target tables, columns and indexes from the entity models, plus transfers and
 * controls. The second reads columns and indexes through the data source. Whether the source and
 * target compatibility modes differ decides the extra steps in both phases.
 */
package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.locale.LocaleOptions;
import com._1c.dmf.common.locale.NumericFormat;
import com._1c.dmf.internal.migrationbuilder.PreparedMigrationBuilder.BuildPhase;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeMappingModule;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.DbmsFeatureModule;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.DbSpaceBuildersModule;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.IDbSpaceBuilderFactory;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.DbSpaceConverterModule;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.IDbSpaceConverter;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.EvaluationModule;
import com._1c.dmf.internal.migrationbuilder.optimizers.DeleteColumnsProjectionsOptimizer;
import com._1c.dmf.internal.migrationbuilder.optimizers.EmptyDbTransfersOptimizer;
import com._1c.dmf.internal.migrationbuilder.optimizers.NewColumnsOptimizer;
import com._1c.dmf.internal.migrationbuilder.optimizers.NotUsedTemporaryColumnsOptimizer;
import com._1c.dmf.internal.migrationbuilder.optimizers.ReduceTemporaryColumnsForIntraTableTransfersOptimizer;
import com._1c.dmf.internal.migrationbuilder.optimizers.ReduceTemporaryColumnsOptimizer;
import com._1c.dmf.internal.migrationbuilder.optimizers.RemoveIndexesOptimizer;
import com._1c.dmf.internal.migrationbuilder.optimizers.SimplifyJoinedExpressionsOptimizer;
import com._1c.dmf.internal.migrationbuilder.optimizers.merging.IMergingConditions;
import com._1c.dmf.internal.migrationbuilder.optimizers.merging.IdenticalMergingConditions;
import com._1c.dmf.internal.migrationbuilder.optimizers.merging.MergeOptimizer;
import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Set;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

public class PreparedMigrationBuilderFactory implements IPreparedMigrationBuilderFactory {

    /* Database types the migration builder supports. */
    private final Set<DatabaseType> supportedDatabases = ImmutableSet.of(
            DatabaseType.MS_SQL_SERVER,
            DatabaseType.POSTGRESQL
    );

    @Override
    public IPreparedMigrationBuilder create(
            ChangesModel changesModel,
            ISqlDataSource sqlDataSource,
            MigrationConfiguration configuration
    ) {

        // A null argument fails here with NullPointerException carrying the given message, before
        // any injector is built.
        checkNotNull(changesModel, "changesModel must not be null");
        checkNotNull(sqlDataSource, "sqlDataSource must not be null");
        checkNotNull(configuration, "configuration must not be null");

        // Any type other than the two in supportedDatabases throws IllegalArgumentException with
        // the message "Database type <type> is unsupported".
        checkArgument(supportedDatabases.contains(configuration.getDatabaseType()),
                "Database type %s is unsupported", configuration.getDatabaseType());

        // A new injector per call ties every binding to this changes model and configuration.
        // Guice runs configure while it creates the injector, so the locale options are read at
        // that moment.
        Injector injector = Guice.createInjector(new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(ChangesModel.class).toInstance(changesModel);
                        LocaleOptions localeOpts = configuration.getLocaleOptions();
                        // The TrueName, FalseName and DateTimeFormat annotations give the three
                        // String bindings distinct keys; Guice rejects two bindings with the same
                        // key.
                        bind(String.class).annotatedWith(TrueName.class)
                                .toInstance(localeOpts.getBoolFormat().getTrueName());
                        bind(String.class).annotatedWith(FalseName.class)
                                .toInstance(localeOpts.getBoolFormat().getFalseName());
                        bind(NumericFormat.class).toInstance(localeOpts.getNumericFormat());
                        bind(String.class).annotatedWith(DateTimeFormat.class)
                                .toInstance(localeOpts.getDateFormat());
                    }
                },
                new DataTypeMappingModule(),
                new EvaluationModule(configuration.getDatabaseType()),
                new DbmsFeatureModule(configuration.getDatabaseType()),
                new DbSpaceBuildersModule(),
                new DbSpaceConverterModule()
        );

        // Both phases are assembled now, so the builder factory creates every builder before any
        // of them runs. The data source goes only to the second phase.
        BuildPhase fromModelOptimizationPhase = fromModelOptimizationPhase(injector);
        BuildPhase realChangesOptimizationPhase = realChangesOptimizationPhase(injector, sqlDataSource);

        IDbSpaceConverter converter = injector.getInstance(IDbSpaceConverter.class);
        // Phase order matters: the model-based phase fills the space first, and the database-based
        // phase runs on what its optimizers left.
        return new PreparedMigrationBuilder(
                injector.getInstance(IDbObjectFactory.class),
                ImmutableList.of(
                        fromModelOptimizationPhase,
                        realChangesOptimizationPhase
                ),
                converter);
    }

    /**
     * Builds the first phase from the entity models alone. Target tables, columns and indexes are
     * also built with the source compatibility mode here; when the modes differ, the second phase
     * adds builders for target columns and indexes with the target mode.
     */
    private BuildPhase fromModelOptimizationPhase(Injector container) {
        ChangesModel changesModel = container.getInstance(ChangesModel.class);
        IDbSpaceBuilderFactory dbSpaceBuilderFactory = container.getInstance(IDbSpaceBuilderFactory.class);
        CompatibilityMode sourceCompatibilityMode = changesModel.getSource().getCompatibilityMode();

        // Builders run in this order: four for SOURCE, four for TARGET, then temporary tables,
        // source separator columns, transfers, temporary table transfers, internal key column
        // transfers and controls.
        ImmutableList<IDbSpaceBuilder> dbSpaceBuilders = ImmutableList.<IDbSpaceBuilder>builder()
                .addAll(dbSpacePositionBuilders(DbPosition.SOURCE, sourceCompatibilityMode, dbSpaceBuilderFactory))
                .addAll(dbSpacePositionBuilders(DbPosition.TARGET, sourceCompatibilityMode, dbSpaceBuilderFactory))
                .add(dbSpaceBuilderFactory.createTemporaryTablesBuilder())
                .add(dbSpaceBuilderFactory.createSourceSeparatorColumnsBuilder())
                .add(dbSpaceBuilderFactory.createDbTransferBuilder())
                .add(dbSpaceBuilderFactory.createTemporaryTablesTransferBuilder())
                .add(dbSpaceBuilderFactory.createInternalKeyColumnTransferBuilder())
                .add(dbSpaceBuilderFactory.createDbControlsBuilder())
                .build();

        // This phase merges with a fixed IdenticalMergingConditions, while the second phase takes
        // its conditions from the injector. RemoveIndexesOptimizer for SOURCE is added in every
        // case.
        ImmutableList.Builder<IDbSpaceOptimizer> dbSpaceOptimizers = ImmutableList.<IDbSpaceOptimizer>builder()
                .addAll(baseOptimizers())
                .add(new MergeOptimizer(new IdenticalMergingConditions()))
                .add(new RemoveIndexesOptimizer(DbPosition.SOURCE));
        // Example: with equal modes the phase has four optimizers (the two base ones, the merge
        // and the source index removal); with different modes the two TARGET optimizers make six.
        if (!sourceCompatibilityMode.equals(changesModel.getTarget().getCompatibilityMode())) {
            dbSpaceOptimizers.add(new RemoveIndexesOptimizer(DbPosition.TARGET));
            dbSpaceOptimizers.add(new DeleteColumnsProjectionsOptimizer(DbPosition.TARGET));
        }

        return new BuildPhase(
                dbSpaceBuilders, dbSpaceOptimizers.build()
        );
    }

    /**
     * Returns the four per-position builders in the order tables, table groups, columns, indexes;
     * only the column and index builders receive the compatibility mode.
     */
    private ImmutableList<IDbSpaceBuilder> dbSpacePositionBuilders(
            DbPosition position,
            CompatibilityMode compatibilityMode,
            IDbSpaceBuilderFactory dbSpaceBuilderFactory
    ) {
        return ImmutableList.of(
                dbSpaceBuilderFactory.createDbTablesBuilderFromEntitiesModel(position),
                dbSpaceBuilderFactory.createDbTableGroups(position),
                dbSpaceBuilderFactory.createDbColumnsBuilderFromEntitiesModel(position, compatibilityMode),
                dbSpaceBuilderFactory.createDbIndexesBuilderFromEntities(position, compatibilityMode)
        );
    }

    /**
     * The second phase starts from the columns and indexes read through the data source, then runs
     * its optimizers on the space as it stands after that.
     */
    private BuildPhase realChangesOptimizationPhase(Injector container, ISqlDataSource sqlDataSource) {
        ChangesModel changesModel = container.getInstance(ChangesModel.class);
        IDbSpaceBuilderFactory dbSpaceBuilderFactory = container.getInstance(IDbSpaceBuilderFactory.class);
        IMergingConditions mergingConditions = container.getInstance(IMergingConditions.class);

        ImmutableList.Builder<IDbSpaceBuilder> dbSpaceBuilders = ImmutableList.<IDbSpaceBuilder>builder()
                .add(dbSpaceBuilderFactory.createDbColumnsBuilderFromDatabase(sqlDataSource))
                .add(dbSpaceBuilderFactory.createDbIndexesBuilderFromDatabase(sqlDataSource));

        // Applies the same mode test as the first phase, with the operands swapped. When the modes
        // differ, target columns and indexes are built with the target mode after the
        // database-based builders.
        CompatibilityMode targetCompatibilityMode = changesModel.getTarget().getCompatibilityMode();
        if (!targetCompatibilityMode.equals(changesModel.getSource().getCompatibilityMode())) {
            dbSpaceBuilders.add(dbSpaceBuilderFactory.createDbColumnsBuilderFromEntitiesModel(
                    DbPosition.TARGET, targetCompatibilityMode));
            dbSpaceBuilders.add(dbSpaceBuilderFactory.createDbIndexesBuilderFromEntities(
                    DbPosition.TARGET, targetCompatibilityMode));
        }

        // Seven optimizers run in this order: the two base ones, then new columns, merging, unused
        // temporary columns, intra table temporary column reduction and empty transfers.
        ImmutableList<IDbSpaceOptimizer> optimizers = ImmutableList.<IDbSpaceOptimizer>builder()
                .addAll(baseOptimizers())
                .add(new NewColumnsOptimizer())
                .add(new MergeOptimizer(mergingConditions))
                .add(new NotUsedTemporaryColumnsOptimizer())
                .add(new ReduceTemporaryColumnsForIntraTableTransfersOptimizer())
                .add(new EmptyDbTransfersOptimizer())
                .build();

        return new BuildPhase(dbSpaceBuilders.build(), optimizers);
    }

    /**
     * Called once per phase, so the phases never share optimizer instances. Both phases start with
     * ReduceTemporaryColumnsOptimizer followed by SimplifyJoinedExpressionsOptimizer.
     */
    private ImmutableList<IDbSpaceOptimizer> baseOptimizers() {
        return ImmutableList.<IDbSpaceOptimizer>builder()
                .add(new ReduceTemporaryColumnsOptimizer())
                .add(new SimplifyJoinedExpressionsOptimizer())
                .build();
    }
}
