/*
 * Localizable message catalog for this package. Messages is created by LocalizableFactory from
 * this interface and uses the default strings as its texts.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace.impl;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@SuppressWarnings("MissingLocalizableSuffix")
@Localizable
interface IMessagesList {
	public static IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

	@DefaultString("Collection does not contain object {0}")
	String collection_does_not_contain_object(Object object);

}
