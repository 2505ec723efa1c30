// Stand-in for the unavailable 1C module com._1c.dmf.model (ControlStaticInfo); written from this project's callers.
package com._1c.dmf.model;

import static com.google.common.base.Preconditions.checkNotNull;

/** Static description (code) of a migration control; value class. */
public final class ControlStaticInfo {
    private final String code;

    public ControlStaticInfo(String code) {
        this.code = checkNotNull(code, "code must not be null");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ControlStaticInfo && code.equals(((ControlStaticInfo) o).code);
    }

    @Override
    public int hashCode() { return code.hashCode(); }
    @Override
    public String toString() { return code; }
}
