package com._1c.dmf.internal.migrationbuilder;

import com._1c.chassis.time.StopWatch;
import com._1c.dmf.migrationbuilder.IMigrationBuilder;
import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.migration.DataTransfer;
import com._1c.dmf.sqlframework.ISqlDataSource;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com._1c.dmf.internal.migrationbuilder.IMessagesList.Messages;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.stream.Collectors.counting;
import static java.util.stream.Collectors.groupingBy;

/* Migration model builder. */
public class MigrationBuilder implements IMigrationBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationBuilder.class);

    private final IPreparedMigrationBuilderFactory factory;

    public MigrationBuilder(IPreparedMigrationBuilderFactory factory) {
        this.factory = factory;
    }

    /**
     * Each call creates a fresh prepared builder, builds, and then logs the elapsed time and the
     * model metrics.
     */
    @Override
    public ExtendedMigrationModel buildMigration(
            ChangesModel changesModel,
            ISqlDataSource sqlDataSource,
            MigrationConfiguration configuration
    ) {
        checkNotNull(changesModel, "model must not be null");
        checkNotNull(sqlDataSource, "sqlDataSource must not be null");
        checkNotNull(configuration, "configuration must not be null");

        // The timed span covers factory creation, including the Guice injector, the build, and the
        // transfer grouping below.
        StopWatch sw = StopWatch.newMillisInstance();
        sw.start();
        ExtendedMigrationModel result = factory.create(changesModel, sqlDataSource, configuration).buildMigration();

        // Groups by exact runtime class. A subclass of one of the three transfer types is counted
        // under its own class and is missing from the sub-counts logged below.
        Map<Class<?>, Long> tableTransfersCount = result.getMigrationModel().getDataTransfer().getTableTransfers()
                .stream()
                .collect(groupingBy(Object::getClass, counting()));

        LOGGER.info(
                Messages.building_was_completed(sw.stop())
        );
        LOGGER.info(Messages.migration_model_metrics(
                result.getMigrationModel().getPreconditionControl().getControlItems().size(),
                result.getMigrationModel().getSchemaCreation().getNewTables().size(),
                result.getMigrationModel().getSchemaCreation().getChangedTables().size(),
                result.getMigrationModel().getSchemaCreation().getViews().size(),
                result.getMigrationModel().getDataTransfer().getTableTransfers().size(),
                tableTransfersCount.getOrDefault(DataTransfer.IntraTableTransfer.class, 0L),
                tableTransfersCount.getOrDefault(DataTransfer.InDatabaseTransfer.class, 0L),
                tableTransfersCount.getOrDefault(DataTransfer.TransferWithServerProcessing.class, 0L),
                result.getMigrationModel().getIndexCreation().getNewIndexes().size(),
                result.getMigrationModel().getControl().getControlItems().size(),
                result.getMigrationModel().getCommit().getRenameOperations().size(),
                result.getMigrationModel().getCommit().getChangedClusteredIndexes().size(),
                result.getMigrationModel().getClear().getDeletedObjects().size()
        ));
        return result;
    }
}
