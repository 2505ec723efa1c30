/*
 * Checks the MS SQL column service and constant generator. The attribute method maps a column
 * kind, a type list and a compatibility mode to a SQL column type. The parentSeparator method
 * gives a separator column type, or null. The hash method builds a computed int column from
 * separator columns. The constant generator writes literals with their SQL types, reads raw values
 * back per kind, and rejects row versions.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql;

import static com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind.*;
import static com._1c.dmf.model.entities.CompatibilityMode.VERSION_8_3_10;
import static com._1c.dmf.model.entities.CompatibilityMode.VERSION_8_3_7;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.impl.DbObjectFactory;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.NumericIntType;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com.google.common.collect.Maps;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

class MsSqlColumnServiceTest {
  private final MsSqlColumnService service = new MsSqlColumnService();
  private final MsSqlConstantGenerator generator = new MsSqlConstantGenerator();

  /**
   * Wraps a single data type into a type list and returns only the SQL type text of the column
   * that attribute makes for the given kind.
   */
  private String type(DataTypeColumnKind kind, DataType type, CompatibilityMode mode) {
    return service.attribute(kind, typeList(type), mode).getSqlType().toString();
  }

  @Test
  void attributeColumnTypesFollowKindLengthAndCompatibilityMode() {
    // The same eight-type list is passed for every kind, so attribute has to pick out the list
    // member that belongs to each kind.
    DataTypeList all = typeList(DataType.undefined(), DataType.bool(), DataType.numeric(10, 2), DataType.dateTime(),
        DataType.string(25, true), DataType.binary(16), DataType.rowVersion(), DataType.refAny());
    StringBuilder sb = new StringBuilder();
    for (DataTypeColumnKind kind : asList(TYPE, BOOL, ROWVERSION, NUMERIC, STRING, DATETIME, BINARY, REF_TABLE_ID, REF_ID)) {
      sb.append(service.attribute(kind, all, VERSION_8_3_10).getSqlType()).append(' ');
    }
    // Trace of the expected text: TYPE and BOOL both become binary(1); ROWVERSION becomes
    // timestamp; NUMERIC takes numeric(10,2) from the list; STRING takes nvarchar(25) from the
    // variable string of length 25. In mode 8.3.10, DATETIME is datetime2(0). BINARY becomes
    // binary(16), REF_TABLE_ID binary(4) and REF_ID binary(16).
    assertEquals("binary(1) binary(1) timestamp numeric(10,2) nvarchar(25) datetime2(0) binary(16) binary(4) binary(16) ",
        sb.toString());
    assertEquals("int", type(INTEGER, DataType.integer(NumericIntType.INTEGER), VERSION_8_3_10));
    assertEquals("int identity", type(INTEGER, DataType.integer(NumericIntType.IDENTITY), VERSION_8_3_10));
    // A fixed string of length 1024 stays nchar(1024), while a variable string of length 1025
    // becomes nvarchar(max).
    assertEquals("nchar(1024)", type(STRING, DataType.string(1024, false), VERSION_8_3_10));
    assertEquals("nvarchar(max)", type(STRING, DataType.string(1025, true), VERSION_8_3_10));
    // In mode 8.3.7, an unlimited string (length 0) maps to ntext and a date-time to datetime. In
    // 8.3.10, a date-time is datetime2(0).
    assertEquals("ntext", type(STRING, DataType.string(0, true), VERSION_8_3_7));
    assertEquals("datetime", type(DATETIME, DataType.dateTime(), VERSION_8_3_7));
    // A variable binary of length 2047 keeps its length, one of length 2048 becomes
    // varbinary(max), and an unlimited binary in 8.3.7 becomes image.
    assertEquals("varbinary(2047)", type(BINARY, DataType.binary(2047, true), VERSION_8_3_10));
    assertEquals("varbinary(max)", type(BINARY, DataType.binary(2048), VERSION_8_3_10));
    assertEquals("image", type(BINARY, DataType.binary(0), VERSION_8_3_7));
    // The parent reference uses the same binary(16) as a reference id, and the internal key uses
    // the same binary(4) as a ref table id.
    assertEquals("binary(16) binary(4)", service.parentReference().getSqlType() + " " + service.internalKey().getSqlType());
  }

  @Test
  void parentSeparatorHasColumnOnlyForSeparatorKinds() {
    // Bool, numeric, date-time, fixed string and single-entity reference separators each get a
    // column type. In mode 8.3.7 the date-time separator is datetime.
    assertEquals("binary(1) numeric(7,0) datetime nchar(3) binary(16)", asList(DataType.bool(), DataType.numeric(7, 0),
        DataType.dateTime(), DataType.string(3, false), DataType.refOne("Org")).stream()
        .map(t -> service.parentSeparator(t, VERSION_8_3_7).getSqlType().toString())
        .collect(Collectors.joining(" ")));
    // A binary separator gets no column at all, so callers must handle null here.
    assertNull(service.parentSeparator(DataType.binary(4), VERSION_8_3_10));
  }

  /**
   * Every column is given the internal key definition whatever the attribute's type. The hash
   * expressions below therefore depend on the attribute's types, not on the column definitions.
   */
  private Map.Entry<Attribute, List<IDbColumnProjection>> sep(Attribute a, String... cols) {
    List<IDbColumnProjection> list = new java.util.ArrayList<>();
    for (String c : cols) {
      list.add(new DbObjectFactory().createDbColumn(name(c), service.internalKey()));
    }
    return Maps.immutableEntry(a, list);
  }

  @Test
  void hashXorsChecksumsOfSeparatorColumnsAndHashesNumericByMd5() {
    Entity e = new EntitiesModel(VERSION_8_3_10).addEntity("E");
    Attribute area = e.addAttribute("Area", typeList(DataType.numeric(7, 0)), false);
    Attribute org = e.addAttribute("Org", typeList(DataType.refOne("Org"), DataType.undefined()), true);
    // The numeric Area separator has one column; the composite Org separator has a type column and
    // a reference column.
    ColumnDefinition hash = service.hash(asList(sep(area, "_Area"), sep(org, "_Org_TYPE", "_Org_RRRef")));
    // The numeric column is converted to varchar(max), hashed with MD5, and its first 4 bytes are
    // cast to int. Each reference column is passed through checksum. The Org pair is combined by
    // xor inside, then xor'ed with Area. The computed column is int and nullable.
    assertEquals("int AS xor(cast(substring(hashBytes(MD5, convert(_Area, varchar(max))), 1, 4), int), "
        + "xor(checksum(_Org_TYPE), checksum(_Org_RRRef))) NULL", hash.toString());
    // A composite of string and bool, and a plain binary, cannot be hashed. Each fails with
    // IllegalArgumentException, and its name serves as the assertion message.
    for (Attribute bad : asList(e.addAttribute("S", typeList(DataType.string(5, true), DataType.bool()), false),
        e.addAttribute("B", typeList(DataType.binary(8)), false))) {
      assertThrows(IllegalArgumentException.class, () -> service.hash(asList(sep(bad, "_X"))), bad.getName());
    }
  }

  @Test
  void constantsUseBinaryFormsForBoolTypeAndReferencesAndReadBack() {
    UUID id = new UUID(1, 2);
    // refCode(42) is 4 bytes with 42 = 0x2A in the last byte. refId of UUID(1, 2) is the 8 most
    // significant bytes and then the 8 least significant. Numerics keep their scale: 12.50 gives
    // numeric(4,2) and 0.00 gives numeric(2,2). A null string becomes NULL.
    assertEquals("0x01:binary(1) 0x00:binary(1) 0x05:binary(1) 0x0000002A:binary(4) "
        + "0x00000000000000010000000000000002:binary(16) 0xCAFE:binary(2) 'ab':nchar(2) 12.50:numeric(4,2) 0.00:numeric(2,2) 7:int "
        + "2020-01-02T03:04:05:datetime NULL", generator.bool(true) + " " + generator.bool(false) + " "
        + generator.type(DataTypeKind.STRING) + " " + generator.refCode(42) + " " + generator.refId(id) + " "
        + generator.binary(new byte[] {(byte) 0xCA, (byte) 0xFE}) + " " + generator.string("ab") + " "
        + generator.numeric(new BigDecimal("12.50")) + " " + generator.numeric(new BigDecimal("0.00")) + " " + generator.integer(7) + " "
        + generator.dateTime(LocalDateTime.of(2020, 1, 2, 3, 4, 5)) + " " + generator.string(null));
    // Readers turn raw values back into model values: bytes 1 and 0 become true and false, type
    // byte 8 becomes REF, and the generator's own ref code and ref id bytes read back to 42 and
    // the same UUID. A null stays null.
    assertEquals(asList(true, false, DataTypeKind.REF, 42, id, null), asList(
        generator.constantReader(BOOL).apply(new byte[] {1}), generator.constantReader(BOOL).apply(new byte[] {0}),
        generator.constantReader(TYPE).apply(new byte[] {8}), generator.constantReader(REF_TABLE_ID).apply(
            generator.refCode(42).getValue()), generator.constantReader(REF_ID).apply(generator.refId(id).getValue()),
        generator.constantReader(STRING).apply(null)));
    // Bools and reference ids travel as byte arrays, numerics as BigDecimal and date-times as
    // LocalDateTime.
    assertEquals(asList(byte[].class, byte[].class, BigDecimal.class, LocalDateTime.class), asList(
        generator.sqlValueType(BOOL), generator.sqlValueType(REF_ID), generator.sqlValueType(NUMERIC),
        generator.sqlValueType(DATETIME)));
    // The always-true and always-false conditions compare constants, 0 = 0 and 0 = 1.
    assertEquals("eq(0, 0) eq(0, 1)", generator.alwaysTrue() + " " + generator.alwaysFalse());
  }

  @Test
  void constantGeneratorRejectsRowVersionAndMalformedBinaries() {
    // A row version has no constant form. sqlValueType throws MigrationBuilderException, while
    // toSqlValue, fromSqlValue and sqlValueToConstant throw IllegalArgumentException.
    assertThrows(MigrationBuilderException.class, () -> generator.sqlValueType(ROWVERSION));
    assertThrows(IllegalArgumentException.class, () -> generator.toSqlValue(ROWVERSION));
    assertThrows(IllegalArgumentException.class, () -> generator.fromSqlValue(ROWVERSION));
    assertThrows(IllegalArgumentException.class, () -> generator.sqlValueToConstant(ROWVERSION));
    // Byte 9 is not a known type code.
    assertThrows(IllegalArgumentException.class, () -> generator.constantReader(TYPE).apply(new byte[] {9}));
    // A type value must be a single byte, so two bytes are rejected.
    assertThrows(IllegalArgumentException.class, () -> generator.constantReader(TYPE).apply(new byte[] {1, 2}));
    // A ref code needs 4 bytes, so a 3-byte array is rejected.
    assertThrows(IllegalArgumentException.class, () -> generator.constantReader(REF_TABLE_ID).apply(new byte[3]));
  }
}
