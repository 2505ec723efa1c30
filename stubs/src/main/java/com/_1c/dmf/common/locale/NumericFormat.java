// Stand-in for the unavailable 1C module com._1c.dmf.common.locale (locale settings); written from this project's callers.
package com._1c.dmf.common.locale;

import com.google.common.base.Preconditions;

/** How numbers are written as strings. */
public final class NumericFormat {
    private final String decimalSeparator;
    private final String groupingSeparator;
    private final Integer groupingSize;
    private final Integer secondaryGroupingSize;
    private final String positivePrefix;
    private final String positiveSuffix;
    private final String negativePrefix;
    private final String negativeSuffix;

    public NumericFormat(String decimalSeparator, String groupingSeparator, Integer groupingSize,
            Integer secondaryGroupingSize, String positivePrefix, String positiveSuffix, String negativePrefix,
            String negativeSuffix) {
        this.decimalSeparator = Preconditions.checkNotNull(decimalSeparator);
        this.groupingSeparator = Preconditions.checkNotNull(groupingSeparator);
        this.groupingSize = Preconditions.checkNotNull(groupingSize);
        this.secondaryGroupingSize = Preconditions.checkNotNull(secondaryGroupingSize);
        this.positivePrefix = Preconditions.checkNotNull(positivePrefix);
        this.positiveSuffix = Preconditions.checkNotNull(positiveSuffix);
        this.negativePrefix = Preconditions.checkNotNull(negativePrefix);
        this.negativeSuffix = Preconditions.checkNotNull(negativeSuffix);
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public String getGroupingSeparator() {
        return groupingSeparator;
    }

    public Integer getGroupingSize() {
        return groupingSize;
    }

    public Integer getSecondaryGroupingSize() {
        return secondaryGroupingSize;
    }

    public String getPositivePrefix() {
        return positivePrefix;
    }

    public String getPositiveSuffix() {
        return positiveSuffix;
    }

    public String getNegativePrefix() {
        return negativePrefix;
    }

    public String getNegativeSuffix() {
        return negativeSuffix;
    }
}
