// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

/** Platform compatibility mode of a model, in ascending version order. */
public enum CompatibilityMode {
    VERSION_8_3_2, VERSION_8_3_7, VERSION_8_3_10, VERSION_8_3_11;

    /** True when this mode runs in compatibility with {@code version} or an older one (this &lt;= version). */
    public boolean checkCompatibility(CompatibilityMode version) { return compareTo(version) <= 0; }
}
