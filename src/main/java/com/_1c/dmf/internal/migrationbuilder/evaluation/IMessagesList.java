/*
 * Localizable message texts for this package.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

import java.util.UUID;

@Localizable
interface IMessagesList {

	/**
	 * Built by LocalizableFactory from this interface. Each method returns its default string with
	 * {0} and {1} filled from its arguments in order.
	 */
	IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

	@DefaultString("Visitor {0} is not supported {1}")
	String unsupported_evaluable(Class<?> visitorClass, Class<?> evaluableClass);

	@DefaultString("Separators {0} must have same type")
	String separators_must_have_same_type(UUID separatorId);
}
