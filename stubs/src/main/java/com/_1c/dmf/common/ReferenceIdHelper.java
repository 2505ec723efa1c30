// Stand-in for the unavailable 1C module com._1c.dmf.common (shared utilities); written from this project's callers.
package com._1c.dmf.common;

import java.nio.ByteBuffer;
import java.util.UUID;

import javax.annotation.Nullable;

import com.google.common.base.Preconditions;

/**
 * Converts reference ids between {@link UUID} and their 16-byte database form. The byte order is plain big-endian
 * (most significant half first): the callers do not show the platform's own order.
 */
public final class ReferenceIdHelper {

    private ReferenceIdHelper() {
    }

    @Nullable
    public static byte[] referenceIdToByteArray(@Nullable UUID referenceId) {
        if (referenceId == null) {
            return null;
        }
        return ByteBuffer.allocate(16)
                .putLong(referenceId.getMostSignificantBits())
                .putLong(referenceId.getLeastSignificantBits())
                .array();
    }

    @Nullable
    public static UUID byteArrayToReferenceId(@Nullable byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        Preconditions.checkArgument(bytes.length == 16, "reference id must have 16 bytes, not %s", bytes.length);
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
