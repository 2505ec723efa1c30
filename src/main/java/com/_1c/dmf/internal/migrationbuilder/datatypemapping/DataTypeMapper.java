/*
 * Maps a DataTypeList to the ordered column kinds that store its values. getTypesMapping asks
 * hasTypeColumn whether a leading TYPE column is needed, then adds one value column per type that
 * is not undefined, with an extra REF_TABLE_ID column just before REF_ID for references of any ref
 * type. Unsupported kinds fail with a MigrationBuilderException.
 */
package com._1c.dmf.internal.migrationbuilder.datatypemapping;

import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.RefType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * Mapper from DataTypeList to columns kind.
 */
public class DataTypeMapper implements IDataTypeMapper {

  private final ImmutableMap<DataTypeKind, DataTypeColumnKind> mappingForPrimitiveTypes =
      ImmutableMap.<DataTypeKind, DataTypeColumnKind>builder()
          .put(DataTypeKind.BOOLEAN, DataTypeColumnKind.BOOL)
          .put(DataTypeKind.NUMERIC, DataTypeColumnKind.NUMERIC)
          .put(DataTypeKind.DATETIME, DataTypeColumnKind.DATETIME)
          .put(DataTypeKind.STRING, DataTypeColumnKind.STRING)
          .put(DataTypeKind.BINARY, DataTypeColumnKind.BINARY)
          .put(DataTypeKind.ROWVERSION, DataTypeColumnKind.ROWVERSION)
          .put(DataTypeKind.REF, DataTypeColumnKind.REF_ID)
          .build();

  @Override
  public boolean hasTypeColumn(DataTypeList types) {
    Preconditions.checkNotNull(types, "types must not be null");
    // A TYPE column is needed when the list holds more than one type, or when its one type is
    // undefined: {STRING} gives false, while {STRING, NUMERIC} and {UNDEFINED} both give true.
    return Iterables.size(types) > 1 || Iterables.contains(types, DataType.undefined());
  }

  @Override
  public boolean hasRefTypeColumn(DataTypeList types) {
    Preconditions.checkNotNull(types, "types must not be null");
    // True only when the list's REF entry has ref type ANY, which is the case that also gets a
    // REF_TABLE_ID column in getTypesMapping.
    return types.getType(DataTypeKind.REF).getRefType().equals(RefType.ANY);
  }

  @Override
  public List<DataTypeColumnKind> getTypesMapping(DataTypeList types) {
    Preconditions.checkNotNull(types, "types must not be null");
    ImmutableList.Builder<DataTypeColumnKind> result = ImmutableList.builder();
    // When present, TYPE is always the first column kind in the result.
    if (hasTypeColumn(types)) {
      result.add(DataTypeColumnKind.TYPE);
    }

    for (DataType type : types) {
      // Undefined has no value column of its own; it is recorded only through the TYPE column
      // added above.
      if (type.getKind().equals(DataTypeKind.UNDEFINED)) {
        continue;
      }

      // An any-ref needs the table id before the uuid. For example, {NUMERIC integer, REF any}
      // gives [TYPE, INTEGER, REF_TABLE_ID, REF_ID].
      if (type.getKind().equals(DataTypeKind.REF) && type.getRefType().equals(RefType.ANY)) {
        result.add(DataTypeColumnKind.REF_TABLE_ID);
      }
      result.add(columnKindForPrimitiveType(type));
    }

    return result.build();
  }

  private DataTypeColumnKind columnKindForPrimitiveType(DataType dataType) {
    switch (dataType.getKind()) {
      case BOOLEAN:
        return DataTypeColumnKind.BOOL;
      case NUMERIC:
        // One NUMERIC data kind yields two column kinds, chosen by isInteger.
        return dataType.isInteger() ? DataTypeColumnKind.INTEGER : DataTypeColumnKind.NUMERIC;
      case DATETIME:
        return DataTypeColumnKind.DATETIME;
      case STRING:
        return DataTypeColumnKind.STRING;
      case BINARY:
        return DataTypeColumnKind.BINARY;
      case ROWVERSION:
        return DataTypeColumnKind.ROWVERSION;
      case REF:
        return DataTypeColumnKind.REF_ID;
      default:
        // Reached by UNDEFINED or any other kind not listed here, so callers must skip UNDEFINED
        // first, as getTypesMapping does.
        throw new MigrationBuilderException(IMessagesList.Messages.data_type_is_not_supported(dataType));
    }
  }
}
