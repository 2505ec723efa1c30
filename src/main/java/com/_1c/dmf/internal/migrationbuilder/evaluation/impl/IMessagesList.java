/*
 * Localizable messages for this package; LocalizableFactory creates the Messages instance from the
 * interface, and {0} is filled with the expression class.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
@SuppressWarnings("all")
interface IMessagesList {
  public static final IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);
  
  @DefaultString("Evaluator for {0} not found")
  public abstract String evaluator_not_found(final Class<?> expressionClass);
}
