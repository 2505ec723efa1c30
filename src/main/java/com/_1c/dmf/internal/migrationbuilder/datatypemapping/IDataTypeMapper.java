package com._1c.dmf.internal.migrationbuilder.datatypemapping;

import com._1c.dmf.model.entities.DataTypeList;

import java.util.List;

/**
 * Mapper from DataTypeList to sql column kinds.
 * Encapsulates mapping from data type to sql-object fields.
 */
public interface IDataTypeMapper {

  /**
   * Checks that DataTypeList must have type column.
   *
   * @param types DataTypeList.
   * @return true if list must have type column, false otherwise.
   */
  boolean hasTypeColumn(DataTypeList types);

  /**
   * Checks that DataTypeList have Any ref type.
   *
   * @param types DataTypeList.
   * @return true if list have Any ref type, false otherwise.
   */
  boolean hasRefTypeColumn(DataTypeList types);

  /**
   * Map to column kind.
   *
   * @param types DataTypeList.
   * @return List of column kinds.
   */
  List<DataTypeColumnKind> getTypesMapping(DataTypeList types);
}
