/*
 * Creates one table at the configured position for every entity in the given entities model,
 * naming it through the table names service. It records each entity-to-table link in the mapping
 * so that later builders can resolve entities to tables. Both arguments of build are checked for
 * null before any table is added.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.ITableNamesService;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com.google.common.base.Preconditions;

/**
 * Построитель, добавляющий таблицы по модели сущностей
 */
public class DbTablesBuilderFromEntitiesModel implements IDbSpaceBuilder {
    private final DbPosition position;
    private final EntitiesModel entitiesModel;
    private final IDbObjectFactory dbObjectFactory;
    private final ITableNamesService tableNamesService;

    public DbTablesBuilderFromEntitiesModel(DbPosition position, EntitiesModel entitiesModel,
            IDbObjectFactory dbObjectFactory, ITableNamesService tableNamesService) {
        Preconditions.checkNotNull(position, "position must not be null");
        Preconditions.checkNotNull(entitiesModel, "entitiesModel must not be null");
        Preconditions.checkNotNull(dbObjectFactory, "dbObjectFactory must not be null");
        Preconditions.checkNotNull(tableNamesService, "tableNamesService must not be null");
        this.position = position;
        this.entitiesModel = entitiesModel;
        this.dbObjectFactory = dbObjectFactory;
        this.tableNamesService = tableNamesService;
    }

    @Override
    public void build(IDbSpace dbSpace, IChangesModelMapping mapping) {
        Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");
        Preconditions.checkNotNull(mapping, "mapping must not be null");
        for (Entity entity : entitiesModel) {
            // The second argument is the negation of isGlobal(), so a global entity gets false and
            // every other entity gets true. The mapping stores the table that addTable returns,
            // not the object that the factory created.
            IDbTable dbTable = dbSpace.addTable(position,
                    dbObjectFactory.createDbTable(
                            tableNamesService.table(entity),
                            !entity.isGlobal()));
            // DbTableGroupsBuilder and DbTransfersBuilder look tables up with getTableByEntity, so
            // this builder has to run before them.
            mapping.entityMapTo(entity, dbTable);
        }
    }
}
