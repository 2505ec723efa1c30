// Stand-in for the unavailable 1C module com._1c.dmf.model.changes (changes model); written from this project's callers.
package com._1c.dmf.model.changes;

import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.model.ControlStaticInfo;
import com._1c.dmf.model.query.Query;

/** A control checked by the migration: the rows of its query are reported. */
public final class Control {
    private final boolean critical;
    private final ControlStaticInfo controlStaticInfo;
    private final Query controlQuery;

    public Control(boolean critical, ControlStaticInfo controlStaticInfo, Query controlQuery) {
        this.critical = critical;
        this.controlStaticInfo = checkNotNull(controlStaticInfo, "controlStaticInfo must not be null");
        this.controlQuery = checkNotNull(controlQuery, "controlQuery must not be null");
    }

    public boolean isCritical() { return critical; }
    public ControlStaticInfo getControlStaticInfo() { return controlStaticInfo; }
    public Query getControlQuery() { return controlQuery; }
    @Override
    public String toString() { return "Control(" + controlStaticInfo + (critical ? ", critical)" : ")"); }
}
