/*
 * SQL-flavored source holder that can also produce a TableSource.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.SelectTableSource;

public interface ISqlSourceHolder extends ISourceHolder<SqlExpression, SelectTableSource> {

	TableSource createTableSource();

}
