package com._1c.dmf.internal.migrationbuilder.datatypemapping;

/**
 * Kind of sql-column for fixed primitive data type.
 */
public enum DataTypeColumnKind {
  /**
   * Column that contains value for DataTypeKind.
   */
  TYPE,
  /**
   * Bit column with logical type value.
   */
  BOOL,
  /**
   * Byte sql column with row version DBMS feature.
   */
  ROWVERSION,
  /**
   * Numeric column.
   */
  NUMERIC,
  /**
   * Numeric column that supports only integer part.
   */
  INTEGER,
  /**
   * String column.
   */
  STRING,
  /**
   * Datetime column.
   */
  DATETIME,
  /**
   * Array of bytes column.
   */
  BINARY,
  /**
   * Integer column with table identifier, unique in scope of database.
   */
  REF_TABLE_ID,
  /**
   * Uuid column.
   */
  REF_ID,
}
