package com._1c.dmf.internal.migrationbuilder.dbmsfeature;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.sql.operators.ColumnDefinition;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Service for generation of DBMS-specific expressions for SQL-objects.
 *
 */
public interface ISqlColumnService {

  /**
   * Generates column definition for parent reference.
   *
   * @return column definition.
   */
  ColumnDefinition parentReference();

  /**
   * Generates column definition for parent separator.
   * Returns null if there is no separator with given separatorType.
   *
   * @param separatorType datatype of the separator.
   * @return column definition.
   */
  @Nullable
  ColumnDefinition parentSeparator(DataType separatorType, CompatibilityMode compatibilityMode);

  /**
   * Generates column definition for object hash.
   *
   * @param attributes attributes with natural values projections.
   * @return column definition.
   */
  ColumnDefinition hash(List<Map.Entry<Attribute, List<IDbColumnProjection>>> attributes);
  /**
   * Generates column definition for object internal key.
   *
   * @return column definition.
   */
  ColumnDefinition internalKey();

  /**
   * Generates column definition for attribute.
   *
   * @param columnKind column kind.
   * @param typeList   type list which is matched to the given column.
   * @return column definition.
   */
  ColumnDefinition attribute(
      DataTypeColumnKind columnKind, DataTypeList typeList, CompatibilityMode compatibilityMode);
}
