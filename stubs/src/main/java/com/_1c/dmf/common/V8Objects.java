// Stand-in for the unavailable 1C module com._1c.dmf.common (shared utilities); written from this project's callers.
package com._1c.dmf.common;

import java.math.BigDecimal;
import java.util.Arrays;

import javax.annotation.Nullable;

/** Comparison of platform values as they are read from rows. */
public final class V8Objects {

    private V8Objects() {
    }

    /** Numbers are equal regardless of scale, binaries by content, two nulls are equal. */
    public static boolean valueEquals(@Nullable Object first, @Nullable Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (first instanceof BigDecimal && second instanceof BigDecimal) {
            return ((BigDecimal) first).compareTo((BigDecimal) second) == 0;
        }
        if (first instanceof byte[] && second instanceof byte[]) {
            return Arrays.equals((byte[]) first, (byte[]) second);
        }
        return first.equals(second);
    }
}
