/*
 * Holds the localized error messages for the DBMS-specific services. Each method returns its
 * default text with {0} replaced by its argument.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
public interface IMessagesList {

  /**
   * This is the single shared proxy that callers use, for example IMessagesList.Messages.
   */
  IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

  /**
   * Used by DbmsFeatureModule when the database type has no bindings.
   */
  @DefaultString("Migration builder does not support {0} database")
  String migration_builder_does_not_support_database(DatabaseType databaseType);

  /**
   * Used by the default sqlValueType method when the column kind has no sample value in its
   * switch. ROWVERSION, for example, reaches that branch.
   */
  @DefaultString("Sql value type for {0} column kind is not defined")
  String sql_value_type_for_column_kind_is_not_defined(DataTypeColumnKind columnKind);

  @DefaultString("Separator type ({0}) for hash expression must be single or REF and UNDEFINED")
  String separator_type_must_be_single_or_ref_and_undefined(DataTypeList separatorType);

  @DefaultString("Separator type kind {0} is not supported in hash expression")
  String separator_type_kind_is_not_supported_in_hash(DataTypeKind separatorType);

  @DefaultString("Column kind {0} for conversion sql value to constant expression is not supported")
  String unsupported_column_kind_for_conversion_from_sql_value_to_constant(DataTypeColumnKind columnKind);

  @DefaultString("Column kind {0} for conversion to sql value is not supported")
  String unsupported_column_kind_for_conversion_to_sql_value(DataTypeColumnKind columnKind);

  @DefaultString("Column kind {0} for conversion from sql value is not supported")
  String unsupported_column_kind_for_conversion_from_sql_value(DataTypeColumnKind columnKind);
}
