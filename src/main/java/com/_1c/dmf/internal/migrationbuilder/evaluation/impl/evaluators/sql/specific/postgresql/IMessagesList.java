/*
 * Declares the localizable error texts used by this package's PostgreSQL evaluators. Each method
 * yields a message whose default text is given in its annotation, with the argument substituted
 * for {0}.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.postgresql;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

/**
 * Список локализуемых строк
 */
@Localizable
interface IMessagesList {

	/**
	 * Shared instance created by the i18n factory.
	 */
	IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

	@DefaultString("Data type column kind {0} is not supported")
	String unsupported_data_type_column_kind(DataTypeColumnKind columnKind);

	@DefaultString("For string types in PostgreSQL change varying is not supported")
	String unsupported_change_varying();
}
