/*
 * Holds the localized error text for a data type that the mapper cannot turn into a column kind.
 */
package com._1c.dmf.internal.migrationbuilder.datatypemapping;

import com._1c.dmf.model.entities.DataType;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
interface IMessagesList {

  IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

  @DefaultString("Data type {0} is not supported")
  String data_type_is_not_supported(DataType dataType);
}
