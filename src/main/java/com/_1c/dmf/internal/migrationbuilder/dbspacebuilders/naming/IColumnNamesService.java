package com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.sql.SqlIdentifier;

/**
 * Service for naming IDbColumn.
 */
public interface IColumnNamesService
{
    /**
     * Create SqlIdentifier for attribute and kind.
     * @param attribute attribute definition
     * @param columnKind kind of column
     * @return SqlIdentifier
     */
    SqlIdentifier attribute(Attribute attribute, DataTypeColumnKind columnKind);
    /**
     * Create SqlIdentifier for parent's reference column on filtered column
     * @param parentRefSelf attribute with reference type from parent Entity
     * which references to this Entity
     * @return SqlIdentifier for parent's reference column
     */
    SqlIdentifier parentReference(Attribute parentRefSelf);
    
    /** 
     * @return SqlIdentifier for internal key column
     */
    SqlIdentifier internalKey();
    
    /** 
     * @return SqlIdentifier for hash column
     */
    SqlIdentifier hash();
    
    /** 
     * SqlIdentifier for parent separator column
     * @param attribute separator attribute, must be single type
     */
    SqlIdentifier parentSeparator(Attribute attribute);
}
