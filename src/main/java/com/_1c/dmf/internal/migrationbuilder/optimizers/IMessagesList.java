/*
 * Declares the localizable error texts raised by the optimizers in this package. Each method
 * returns its default pattern, with the argument placed at {0}.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@SuppressWarnings("MissingLocalizableSuffix")
@Localizable
interface IMessagesList {
	/**
	 * Shared instance built by LocalizableFactory. Callers write
	 * IMessagesList.Messages.method(...) to build exception texts.
	 */
	public static IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

	@DefaultString("Trasfer for table {0} has no columns")
	String transfer_for_table_has_no_columns(IDbTable dbTable);
	/**
	 * Takes the offending index names already joined into one string, while the other three
	 * messages take an IDbTable.
	 */
	@DefaultString("Indexes {0} contain temporary columns")
	String indexes_contain_temporary_columns(String indexes);
	@DefaultString("Temporary column expression contains reference to another table {0}")
	String temporary_column_expression_contains_reference_to_another_table(IDbTable dbTable);
	@DefaultString("Temporary column expression contains different references to table {0}")
	String temporary_column_expression_contains_different_references_to_table(IDbTable dbTable);

}
