/*
 * Creates the IDbSpaceBuilder instances that fill a database space, with a fresh `new` on every
 * call. Its collaborators arrive by field injection, and each factory method passes a builder only
 * the services that builder needs. Methods that depend on a position pick the source or target
 * half of the changes model through two private switch helpers. Builders that read the database
 * take their ISqlDataSource from the caller, not from injected state.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.common.UnexpectedEnumValueException;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlColumnService;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.IColumnNamesService;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.IIndexNamesService;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.ITableNamesService;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

public class DbSpaceBuilderFactory implements IDbSpaceBuilderFactory {

    /**
     * These fields are set by field injection rather than through a constructor. An instance made
     * with plain new outside the injector keeps every field null, so its create methods would fail
     * or pass nulls on to the builders.
     */
    @Inject
    private ChangesModel changesModel;
    @Inject
    private ISourceHolderFactory sourceHolderFactory;
    @Inject
    private IEvaluationContextFactory evaluationContextFactory;
    @Inject
    private ISqlConstantGenerator sqlConstantGenerator;
    @Inject
    private ITableNamesService tableNamesService;
    @Inject
    private IColumnNamesService columnNamesService;
    @Inject
    private IIndexNamesService indexNamesService;
    @Inject
    private IDataTypeMapper dataTypeMapper;
    @Inject
    private IDbObjectFactory dbObjectFactory;
    @Inject
    private ISqlColumnService sqlColumnService;

    @Override
    public IDbSpaceBuilder createDbTablesBuilderFromEntitiesModel(DbPosition position) {
        // The entities model is resolved now, when the builder is created. The builder keeps
        // whatever changesModel returns for this position at this moment.
        return new DbTablesBuilderFromEntitiesModel(position, getEntitiesModelForPosition(position), dbObjectFactory,
                tableNamesService);
    }

    @Override
    public IDbSpaceBuilder createDbTableGroups(DbPosition position) {
        // The relations are sets of related entities. The builder later turns each set into a
        // table group on the same position.
        return new DbTableGroupsBuilder(position, getEntitiesRelationsForPosition(position));
    }

    @Override
    public IDbSpaceBuilder createDbColumnsBuilderFromDatabase(ISqlDataSource sqlDataSource) {
        return new DbColumnDefinitionsFromDatabase(sqlDataSource);
    }

    @Override
    public IDbSpaceBuilder createDbColumnsBuilderFromEntitiesModel(DbPosition position,
            CompatibilityMode compatibilityMode) {
        return new DbColumnsBuilderFromEntitiesModel(position, compatibilityMode, dbObjectFactory, columnNamesService,
                sqlColumnService, dataTypeMapper);
    }

    @Override
    public IDbSpaceBuilder createTemporaryTablesBuilder() {
        // This builder, like the separator and transfer builders, receives changesModel itself and
        // reads it when it builds.
        return new TemporaryTablesBuilder(changesModel, dbObjectFactory, dataTypeMapper, sqlColumnService);
    }

    /**
     * SOURCE maps to getSource() and TARGET to getTarget(). Any other DbPosition constant raises
     * UnexpectedEnumValueException, and a null position gives a NullPointerException from the enum
     * switch. A new position needs a case here and in the helper below.
     */
    private EntitiesModel getEntitiesModelForPosition(DbPosition position) {
        switch (position) {
            case SOURCE:
                return changesModel.getSource();
            case TARGET:
                return changesModel.getTarget();
            default:
                throw new UnexpectedEnumValueException(position);
        }
    }

    private ImmutableSet<ImmutableSet<Entity>> getEntitiesRelationsForPosition(DbPosition position) {
        switch (position) {
            case SOURCE:
                return changesModel.getSourceEntityRelations();
            case TARGET:
                return changesModel.getTargetEntityRelations();
            default:
                throw new UnexpectedEnumValueException(position);
        }
    }

    @Override
    public IDbSpaceBuilder createSourceSeparatorColumnsBuilder() {
        return new SourceSeparatorColumnsBuilder(changesModel, dataTypeMapper, dbObjectFactory, sqlColumnService);
    }

    @Override
    public IDbSpaceBuilder createDbIndexesBuilderFromDatabase(ISqlDataSource sqlDataSource) {
        return new DbIndexesBuilderFromDatabase(sqlDataSource, dbObjectFactory);
    }

    @Override
    public IDbSpaceBuilder createDbIndexesBuilderFromEntities(DbPosition position, CompatibilityMode compatibilityMode) {
        return new DbIndexesBuilderFromEntities(position, compatibilityMode, dataTypeMapper, indexNamesService,
                dbObjectFactory);
    }

    @Override
    public IDbSpaceBuilder createDbTransferBuilder() {
        return new DbTransfersBuilder(changesModel, sqlConstantGenerator, sourceHolderFactory, evaluationContextFactory);
    }

    @Override
    public IDbSpaceBuilder createTemporaryTablesTransferBuilder() {
        return new TemporaryTablesTransferBuilder(sqlConstantGenerator, sourceHolderFactory);
    }

    @Override
    public IDbSpaceBuilder createInternalKeyColumnTransferBuilder() {
        return new InternalKeyColumnTransferBuilder(sqlConstantGenerator);
    }

    @Override
    public IDbSpaceBuilder createDbControlsBuilder() {
        // Unlike the transfer builders, this one receives the controls collection read from
        // changesModel when this method is called, not the model itself.
        return new DbControlsBuilder(changesModel.getControls(), sourceHolderFactory, dataTypeMapper);
    }

}
