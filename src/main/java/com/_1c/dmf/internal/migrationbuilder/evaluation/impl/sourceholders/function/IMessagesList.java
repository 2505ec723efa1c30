/*
 * Localized message texts for the exceptions raised by the function source holders.
 * LocalizableFactory builds the Messages instance from this interface, and placeholders {0} and
 * {1} are filled from the method arguments in order.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

import java.util.UUID;

@Localizable
interface IMessagesList {
	public IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

	@DefaultString("Function joined source holder has no separator with id {0} and column kind {1}")
	String source_holder_has_no_separator(UUID separatorId, DataTypeColumnKind columnKind);

	@DefaultString("Column info {0} does not belong to left or right part of joined source holder")
	String column_info_does_not_belong_to_source_holder(DataTypeColumnInfo info);

	/**
	 * Raised by QuerySourceHolder when it is given an external holder, which would make the query
	 * a correlated sub source.
	 */
	@DefaultString("Functional sub sources is not supported, externalSourceHolder must be null")
	String unsupported_function_sub_sources();

	@DefaultString("Grouping in functional query is not supported")
	String unsupported_grouping();
}
