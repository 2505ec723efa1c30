/*
 * Pairs a table transfer with the set of tables it depends on, both fixed at creation.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.model.migration.DataTransfer.TableTransfer;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

public class TableTransferWithDependencies {

    public static TableTransferWithDependencies tableTransferWithDependencies(TableTransfer tableTransfer,
            Collection<IDbTable> dependencies) {
        // ImmutableSet.copyOf drops duplicate tables, detaches the set from the caller's
        // collection and throws NullPointerException on a null element.
        return new TableTransferWithDependencies(tableTransfer, ImmutableSet.copyOf(dependencies));
    }

    private final TableTransfer tableTransfer;

    private final ImmutableSet<IDbTable> dependencies;

    /**
     * Private, so instances come only from the static factory, which always supplies an immutable
     * set.
     */
    private TableTransferWithDependencies(TableTransfer tableTransfer, ImmutableSet<IDbTable> dependencies) {
        Preconditions.checkNotNull(tableTransfer, "tableTransfer must not be null");
        Preconditions.checkNotNull(dependencies, "dependencies must not be null");

        this.tableTransfer = tableTransfer;
        this.dependencies = dependencies;
    }

    public TableTransfer getTableTransfer() {
        return tableTransfer;
    }

    public ImmutableSet<IDbTable> getDependencies() {
        return dependencies;
    }

}
