/*
 * Checks the PostgreSQL column service and constant generator with the same cases as the MS SQL
 * tests. The differences come out in full column definitions: NOT NULL, defaults and bytea
 * storage. Hashes use fullhash functions, and boolean constants are native booleans.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.postgresql;

import static com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind.*;
import static com._1c.dmf.model.entities.CompatibilityMode.VERSION_8_3_7;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.impl.DbObjectFactory;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.NumericIntType;
import com.google.common.collect.Maps;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class PostgresqlColumnServiceTest {
  private final PostgresqlColumnService service = new PostgresqlColumnService();
  private final PostgresqlConstantGenerator generator = new PostgresqlConstantGenerator();

  /**
   * Prints the whole column definition for each type, not only its SQL type, so nullability,
   * defaults and storage show up. All types are mapped in mode 8.3.7.
   */
  private String types(DataTypeColumnKind kind, DataType... types) {
    return Stream.of(types).map(t -> service.attribute(kind, typeList(t), VERSION_8_3_7).toString())
        .collect(Collectors.joining(", "));
  }

  @Test
  void attributeColumnTypesFollowKindAndLength() {
    // TYPE is stored as bytea with plain storage. ROWVERSION is an int4 that defaults to 0.
    assertEquals("bytea storage plain NOT NULL, boolean NOT NULL, int4 NOT NULL DEFAULT 0:int4, timestamp NOT NULL",
        types(TYPE, DataType.undefined()) + ", " + types(BOOL, DataType.bool()) + ", "
            + types(ROWVERSION, DataType.rowVersion()) + ", " + types(DATETIME, DataType.dateTime()));
    // Under the NUMERIC kind, integer types map to int4, or to serial4 for an identity.
    assertEquals("numeric(10,2) NOT NULL, int4 NOT NULL, serial4 NOT NULL", types(NUMERIC, DataType.numeric(10, 2),
        DataType.integer(NumericIntType.INTEGER), DataType.integer(NumericIntType.IDENTITY)));
    // A variable string of length 25 becomes mvarchar(25) and a fixed one of length 1024 becomes
    // mchar(1024). Both a fixed string of length 1025 and an unlimited one become plain mvarchar.
    assertEquals("mvarchar(25) NOT NULL, mchar(1024) NOT NULL, mvarchar NOT NULL, mvarchar NOT NULL",
        types(STRING, DataType.string(25, true), DataType.string(1024, false), DataType.string(1025, false),
            DataType.string(0, false)));
    // Only the fixed binary of length 255 gets plain storage. Length 256, a variable binary and an
    // unlimited binary all become ordinary bytea.
    assertEquals("bytea storage plain NOT NULL, bytea NOT NULL, bytea NOT NULL, bytea NOT NULL", types(BINARY,
        DataType.binary(255), DataType.binary(256), DataType.binary(16, true), DataType.binary(0)));
    // Ref table ids, ref ids and the parent reference all share bytea with plain storage.
    assertEquals("bytea storage plain NOT NULL, bytea storage plain NOT NULL, bytea storage plain NOT NULL",
        types(REF_TABLE_ID, DataType.refAny()) + ", " + types(REF_ID, DataType.refAny()) + ", " + service.parentReference());
    // Separators map to boolean, mchar(3) and plain bytea for a single-entity reference. A binary
    // separator gives null, as on MS SQL.
    assertEquals("boolean mchar(3) bytea storage plain null", Stream.of(DataType.bool(), DataType.string(3, false),
        DataType.refOne("Org"), DataType.binary(4)).map(t -> service.parentSeparator(t, VERSION_8_3_7))
        .map(d -> d == null ? "null" : d.getSqlType().toString()).collect(Collectors.joining(" ")));
  }

  /**
   * Every column carries the internal key definition, so the hash depends only on each attribute's
   * types.
   */
  private Map.Entry<Attribute, List<IDbColumnProjection>> sep(Attribute a, String... cols) {
    List<IDbColumnProjection> list = new ArrayList<>();
    for (String c : cols) {
      list.add(new DbObjectFactory().createDbColumn(name(c), service.internalKey()));
    }
    return Maps.immutableEntry(a, list);
  }

  @Test
  void hashXorsFullhashFunctionsPerSeparatorKind() {
    Entity e = new EntitiesModel(VERSION_8_3_7).addEntity("E");
    // Separators are combined by xor from left to right in list order. Each takes the fullhash
    // function for its kind, except numeric, which is only cast to real. The composite R's two
    // columns are xor'ed together first. Unlike MS SQL, the computed int4 column is NOT NULL.
    assertEquals("int4 AS xor(xor(xor(xor(fullhash_bool(_L), (cast(_N, real))), fullhash_timestamp(_T)), "
        + "fullhash_mvarchar(_S)), xor(fullhash_bytea(_R_TYPE), fullhash_bytea(_R_RRRef))) NOT NULL", service.hash(asList(
        sep(e.addAttribute("L", typeList(DataType.bool()), false), "_L"),
        sep(e.addAttribute("N", typeList(DataType.numeric(5, 0)), false), "_N"),
        sep(e.addAttribute("T", typeList(DataType.dateTime()), false), "_T"),
        sep(e.addAttribute("S", typeList(DataType.string(9, true)), false), "_S"),
        sep(e.addAttribute("R", typeList(DataType.refOne("Org"), DataType.undefined()), true), "_R_TYPE", "_R_RRRef")
    )).toString());
    // Binary separators are rejected here too, with IllegalArgumentException.
    Attribute bad = e.addAttribute("B", typeList(DataType.binary(8)), false);
    assertThrows(IllegalArgumentException.class, () -> service.hash(asList(sep(bad, "_B"))));
  }

  @Test
  void constantsUseNativeBoolAndByteaForTypeAndReferences() {
    // Always-true and always-false are boolean literals. type(BOOLEAN) is the one-byte bytea 0x02.
    // refCode(7) is four bytes. 0.05 keeps its scale as numeric(2,2).
    assertEquals("true:boolean false:boolean 0x02:bytea 0x00000007:bytea 0x00000000000000010000000000000002:bytea "
        + "'abc':mvarchar 0.05:numeric(2,2)", generator.alwaysTrue() + " " + generator.alwaysFalse() + " "
        + generator.type(DataTypeKind.BOOLEAN) + " " + generator.refCode(7) + " " + generator.refId(new UUID(1, 2))
        + " " + generator.string("abc") + " " + generator.numeric(new BigDecimal("0.05")));
    // The BOOL reader takes a Boolean value as is, and sqlValueType reports Boolean. Type byte 3
    // reads as NUMERIC, and the bytes 0, 0, 0, 7 read as ref code 7.
    assertEquals(asList(true, DataTypeKind.NUMERIC, 7, Boolean.class), asList(generator.constantReader(BOOL).apply(true),
        generator.constantReader(TYPE).apply(new byte[] {3}), generator.constantReader(REF_TABLE_ID).apply(
            new byte[] {0, 0, 0, 7}), generator.sqlValueType(BOOL)));
    // As on MS SQL, a row version cannot be converted in either direction or turned into a
    // constant.
    assertThrows(IllegalArgumentException.class, () -> generator.toSqlValue(ROWVERSION));
    assertThrows(IllegalArgumentException.class, () -> generator.fromSqlValue(ROWVERSION));
    assertThrows(IllegalArgumentException.class, () -> generator.sqlValueToConstant(ROWVERSION));
  }
}
