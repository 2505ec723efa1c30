package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;

/* Builder of the database space. */
public interface IDbSpaceBuilder {

    /**
     * Adds objects to dbSpace and records their correspondence to the changes model in mapping.
     */
    void build(IDbSpace dbSpace, IChangesModelMapping mapping);
}
