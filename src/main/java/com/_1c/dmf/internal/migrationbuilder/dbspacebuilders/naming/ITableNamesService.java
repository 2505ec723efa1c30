package com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming;

import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.sql.SqlIdentifier;

/**
 * Service for naming IDbTable
 *
 */
public interface ITableNamesService 
{
    /**
     * Create SqlIdentifier for entity
     * @param entity Entity
     * @return SqlIdentifier
     */
   SqlIdentifier table(Entity entity);
   
    /**
     * Return table name without locality suffix
     * @param entity Entity
     * @return String
     */
    String tableWithoutLocalitySuffix(Entity entity);
    
    /**
     * Return locality suffix of the table name, empty for global entities
     * @param entity Entity
     * @return String
     */
    String localitySuffix(Entity entity);
}
