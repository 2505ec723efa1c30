/*
 * Builds table names from an entity: an underscore, then the parent name and an underscore when
 * there is a parent, then the entity name, then a locality suffix that is empty for global
 * entities.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming;

import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.sql.SqlIdentifier;

import static com._1c.dmf.sql.SqlIdentifier.name;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Implementation of ITableNamesService
 */
public class TableNamesService implements ITableNamesService
{

    @Override
    public SqlIdentifier table(Entity entity)
    {
        checkNotNull(entity, "entity must not be null");
        return name(tableWithoutLocalitySuffix(entity) + localitySuffix(entity));
    }

    @Override
    public String tableWithoutLocalitySuffix(Entity entity)
    {
        checkNotNull(entity, "entity must not be null");

        final String UNDERLYING = "_";

        StringBuilder name = new StringBuilder(UNDERLYING);
        if (entity.hasParent())
        {
            name.append(entity.getParent().getName());
            name.append(UNDERLYING);
        }
        name.append(entity.getName());
        return name.toString();
    }
    
    @Override
    public String localitySuffix(Entity entity)
    {
        checkNotNull(entity, "entity must not be null");
        if (entity.isGlobal())
        {
            return "";
        }
        // The locality id is written in base 32 after X: id 100 gives X34, so entity Item under
        // Doc becomes _Doc_ItemX34.
        return "X" + Long.toString(entity.getExtZone().getLocalityId(), 32);
    }
}
