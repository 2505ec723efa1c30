package com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming;

import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.Index;
import com._1c.dmf.sql.SqlIdentifier;

import java.util.List;

/**
 * Service for naming indexes
 *
 */
public interface IIndexNamesService
{	
    /**
     * @return SqlIdentifier for internal key index
     */
	SqlIdentifier internalKeyIndex(Entity entity, CompatibilityMode compatibilityMode);
	
	/**
	 * @return SqlIdentifier for hash index
	 */
	SqlIdentifier hashIndex(Entity entity, CompatibilityMode compatibilityMode);
	
	/**
	 * @return SqlIdentifier for hashRef index
	 */
	SqlIdentifier hashRefIndex(Entity entity, CompatibilityMode compatibilityMode);
	
	/**
     * @return SqlIdentifier for IDbIndex
     */
	SqlIdentifier index(Index index, List<DataTypeKind> types);
	
	/**
     * Return SqlIdentifier for entity index with specified ordinal number
     * @param entity Entity
     * @param number Ordinal number
     * @return SqlIdentifier
     */
    SqlIdentifier index(Entity entity, int number);
}
