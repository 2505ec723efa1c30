/*
 * Checks how DataTypeMapper turns an attribute's list of data types into the list of column kinds
 * that store it. The first test covers single types, which need no type column. The second covers
 * composite or undefined types, which get a TYPE column first and their other columns in a fixed
 * kind order.
 */
package com._1c.dmf.internal.migrationbuilder.datatypemapping;

import static com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind.*;
import static com._1c.dmf.model.entities.DataType.*;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.model.entities.NumericIntType;
import org.junit.jupiter.api.Test;

class DataTypeMapperTest {
  private final DataTypeMapper mapper = new DataTypeMapper();

  @Test
  void singleTypesMapToOneColumnWithoutTypeColumn() {
    assertEquals(asList(NUMERIC), mapper.getTypesMapping(typeList(numeric(10, 2))));
    assertEquals(asList(INTEGER), mapper.getTypesMapping(typeList(integer(NumericIntType.INTEGER))));
    assertEquals(asList(REF_ID), mapper.getTypesMapping(typeList(refOne("Doc"))));
    // A reference to any entity takes two columns, the table id and then the row id. It still has
    // no TYPE column: hasTypeColumn is false, yet hasRefTypeColumn is true because of the table id
    // column.
    assertEquals(asList(REF_TABLE_ID, REF_ID), mapper.getTypesMapping(typeList(refAny())));
    assertFalse(mapper.hasTypeColumn(typeList(refAny())));
    assertTrue(mapper.hasRefTypeColumn(typeList(refAny())));
    assertFalse(mapper.hasRefTypeColumn(typeList(refOne("Doc"))));
  }

  @Test
  void compositeOrUndefinedTypesGetTypeColumnFirstAndColumnsInKindOrder() {
    assertEquals(asList(TYPE), mapper.getTypesMapping(typeList(undefined())));
    assertEquals(asList(TYPE, REF_ID), mapper.getTypesMapping(typeList(refOne("Doc"), undefined())));
    // The input lists the types in reverse, with undefined last. The output still starts with TYPE
    // and follows a fixed kind order, so the mapping does not depend on input order.
    assertEquals(asList(TYPE, BOOL, NUMERIC, DATETIME, STRING, BINARY, ROWVERSION, REF_TABLE_ID, REF_ID),
        mapper.getTypesMapping(typeList(refAny(), rowVersion(), binary(8), string(0, true), dateTime(),
            numeric(5, 0), bool(), undefined())));
  }
}
