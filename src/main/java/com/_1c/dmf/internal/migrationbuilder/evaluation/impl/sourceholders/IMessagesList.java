/*
 * Holds the localizable message templates that the source holder factory uses for exception and
 * log texts. Each method pairs with a @DefaultString template whose {0} and {1} placeholders
 * correspond to its parameters in order.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders;

import com._1c.dmf.model.rowsources.JoinRowSource;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;

@Localizable
/* package */ interface IMessagesList {
  /**
   * Shared instance built once by LocalizableFactory; callers import it statically.
   */
  IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

  @DefaultString("Join type {0} is not supported")
  String unsupported_join_type(JoinRowSource.JoinType joinType);

  @DefaultString("Source {0} cannot evaluate to SQL")
  String unsupported_source_for_sql(Class<? extends RowSource> rowSourceClass);

  @DefaultString("Source {0} cannot evaluate to function")
  String unsupported_source_for_function(Class<? extends RowSource> rowSourceClass);

  @DefaultString("Multi row source with intersected separators ({0}) is not supported")
  String unsupported_multi_row_source_with_intersected_separators(String separators);

  @DefaultString("RowSource {0} cannot evaluate to SqlSource because {1}")
  String row_source_cannot_evaluate_to_sql_source(RowSource rowSource, String message);
}
