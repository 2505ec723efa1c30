// Stand-in for the unavailable 1C module com._1c.dmf.model.migration (migration model); written from this project's callers.
package com._1c.dmf.model.migration;

import static com.google.common.base.Preconditions.checkNotNull;

/** The steps of a migration, in the order they run. */
public final class MigrationModel {
    private final Control preconditionControl;
    private final SchemaCreation schemaCreation;
    private final DataTransfer dataTransfer;
    private final IndexCreation indexCreation;
    private final Control control;
    private final DataModification dataModification;
    private final Commit commit;
    private final Clear clear;

    private MigrationModel(Control preconditionControl, SchemaCreation schemaCreation, DataTransfer dataTransfer,
            IndexCreation indexCreation, Control control, DataModification dataModification, Commit commit,
            Clear clear) {
        this.preconditionControl = checkNotNull(preconditionControl, "preconditionControl must not be null");
        this.schemaCreation = checkNotNull(schemaCreation, "schemaCreation must not be null");
        this.dataTransfer = checkNotNull(dataTransfer, "dataTransfer must not be null");
        this.indexCreation = checkNotNull(indexCreation, "indexCreation must not be null");
        this.control = checkNotNull(control, "control must not be null");
        this.dataModification = checkNotNull(dataModification, "dataModification must not be null");
        this.commit = checkNotNull(commit, "commit must not be null");
        this.clear = checkNotNull(clear, "clear must not be null");
    }

    public static MigrationModel migrationModel(Control preconditionControl, SchemaCreation schemaCreation,
            DataTransfer dataTransfer, IndexCreation indexCreation, Control control, DataModification dataModification,
            Commit commit, Clear clear) {
        return new MigrationModel(preconditionControl, schemaCreation, dataTransfer, indexCreation, control,
                dataModification, commit, clear);
    }

    /** Controls checked on the source before anything changes. */
    public Control getPreconditionControl() {
        return preconditionControl;
    }

    public SchemaCreation getSchemaCreation() {
        return schemaCreation;
    }

    public DataTransfer getDataTransfer() {
        return dataTransfer;
    }

    public IndexCreation getIndexCreation() {
        return indexCreation;
    }

    /** Controls checked after the data transfer. */
    public Control getControl() {
        return control;
    }

    public Commit getCommit() {
        return commit;
    }

    public Clear getClear() {
        return clear;
    }

    @Override
    public String toString() {
        return "MigrationModel{\n preconditionControl=" + preconditionControl + ",\n schemaCreation=" + schemaCreation
                + ",\n dataTransfer=" + dataTransfer + ",\n indexCreation=" + indexCreation + ",\n control=" + control
                + ",\n dataModification=" + dataModification + ",\n commit=" + commit + ",\n clear=" + clear + "\n}";
    }
}
