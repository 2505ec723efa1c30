package com._1c.dmf.internal.migrationbuilder.dbmsfeature;

import com._1c.dmf.model.entities.DataTypeKind;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.nio.ByteBuffer;

/**
 * Supports building sql-constants of binary format.
 * Binary format is used for passing data to merging optimization procedures.
 *
 */
public final class BinaryConstantHelper {

  private static final int INT_BINARY_LENGTH = 4;

  /**
   * Each kind has its own single-byte code, which dataTypeKindFromBinary reads back through the
   * inverse map. The codes must stay unique, because ImmutableBiMap rejects duplicate values, and
   * they must stay stable, because bytes already written are decoded with them.
   */
  private static final BiMap<DataTypeKind, Byte> dataTypeToBinaryMap = ImmutableBiMap.
      <DataTypeKind, Byte>builder()
      .put(DataTypeKind.UNDEFINED, (byte)0x01)
      .put(DataTypeKind.BOOLEAN, (byte)0x02)
      .put(DataTypeKind.NUMERIC, (byte)0x03)
      .put(DataTypeKind.DATETIME, (byte)0x04)
      .put(DataTypeKind.STRING, (byte)0x05)
      .put(DataTypeKind.BINARY, (byte)0x06)
      .put(DataTypeKind.ROWVERSION, (byte)0x07)
      .put(DataTypeKind.REF, (byte)0x08)
      .build();

  /**
   * Converts DataTypeKind type to byte.
   *
   * @param dataTypeKind data type kind.
   * @return byte matches data type kind.
   */
  public static byte[] dataTypeKindToBinary(DataTypeKind dataTypeKind) {
    Preconditions.checkNotNull(dataTypeKind, "dataTypeKind must not be null");
    // Kinds missing from the map raise IllegalArgumentException instead of producing a null byte.
    Preconditions.
        checkArgument(dataTypeToBinaryMap.containsKey(dataTypeKind),
            "Unsupporterd type kind %s", dataTypeKind
        );
    return new byte[] { dataTypeToBinaryMap.get(dataTypeKind) };
  }

  /**
   * Converts byte to data type kind.
   *
   * @param binary binary object.
   * @return data type kind.
   */
  public static DataTypeKind dataTypeKindFromBinary(byte[] binary) {
    Preconditions.checkNotNull(binary, "binary must not be null");
    // A type kind is always exactly one byte; any other length is rejected.
    Preconditions.checkArgument(binary.length == 1, "Invalid binary length %s (must be 1)",
        binary.length
    );
    Preconditions.checkArgument(dataTypeToBinaryMap.inverse().containsKey(binary[0]),
        "Unknown type kind for integer %s", binary[0]
    );
    return dataTypeToBinaryMap.inverse().get(binary[0]);
  }

  /**
   * Converts integer table code to binary object (array of bytes).
   *
   * @param refCode integer table code reference.
   * @return binary object with four bytes size.
   */
  public static byte[] refCodeToBinary(int refCode) {
    // ByteBuffer writes big-endian by default. For example, 1 becomes {00 00 00 01}, 258 becomes
    // {00 00 01 02}, and -1 becomes {FF FF FF FF}.
    return ByteBuffer.allocate(INT_BINARY_LENGTH).putInt(refCode).array();
  }

  /**
   * Converts binary object (array of bytes) to integer table code reference.
   *
   * @param binary binary representation of ref table.
   * @return integer table code reference.
   */
  public static int refCodeFromBinary(byte[] binary) {
    Preconditions.checkNotNull(binary, "binary must not be null");
    Preconditions.checkArgument(binary.length == INT_BINARY_LENGTH,
        "Invalid binary length %s (must be %s)", binary.length, INT_BINARY_LENGTH
    );
    // Reads in the same big-endian order that refCodeToBinary writes, so the two calls round-trip
    // any int.
    return ByteBuffer.wrap(binary).getInt();
  }

  BinaryConstantHelper() {

  }
}
