// Stand-in for the unavailable 1C module com._1c.dmf.common.locale (locale settings); written from this project's callers.
package com._1c.dmf.common.locale;

import com.google.common.base.Preconditions;

/** How boolean values are written as strings. */
public final class BoolFormat {
    private final String trueName;
    private final String falseName;

    public BoolFormat(String trueName, String falseName) {
        this.trueName = Preconditions.checkNotNull(trueName);
        this.falseName = Preconditions.checkNotNull(falseName);
    }

    public String getTrueName() {
        return trueName;
    }

    public String getFalseName() {
        return falseName;
    }

    @Override
    public String toString() {
        return "BoolFormat(" + trueName + ", " + falseName + ")";
    }
}
