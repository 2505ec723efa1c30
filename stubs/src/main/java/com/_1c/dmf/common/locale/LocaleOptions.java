// Stand-in for the unavailable 1C module com._1c.dmf.common.locale (locale settings); written from this project's callers.
package com._1c.dmf.common.locale;

import com.google.common.base.Preconditions;

/** The formats used to convert values to and from strings during a migration. */
public final class LocaleOptions {
    private final BoolFormat boolFormat;
    private final NumericFormat numericFormat;
    private final String dateFormat;

    public LocaleOptions(BoolFormat boolFormat, NumericFormat numericFormat, String dateFormat) {
        this.boolFormat = Preconditions.checkNotNull(boolFormat);
        this.numericFormat = Preconditions.checkNotNull(numericFormat);
        this.dateFormat = Preconditions.checkNotNull(dateFormat);
    }

    public BoolFormat getBoolFormat() {
        return boolFormat;
    }

    public NumericFormat getNumericFormat() {
        return numericFormat;
    }

    /** A {@link java.time.format.DateTimeFormatter} pattern. */
    public String getDateFormat() {
        return dateFormat;
    }
}
