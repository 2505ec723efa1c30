package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;

/* Optimizer of the database space. */
public interface IDbSpaceOptimizer {
    /**
     * Rewrites dbSpace in place. It gets no mapping.
     */
    void optimize(IDbSpace dbSpace);
}
