// Stand-in for the unavailable 1C module com._1c.dmf.sqlframework (database access and SQL visitors); written from this project's callers.
package com._1c.dmf.sqlframework;

import com._1c.dmf.sql.operators.CreateIndexOperator;
import com._1c.dmf.sql.operators.CreateTableOperator;

import java.util.Collection;
import java.util.Set;

/** The schema of a database: its tables (unique names) and indexes. */
public interface ISqlIntrospection {

    Collection<CreateTableOperator> getTables();

    Set<CreateIndexOperator> getIndexes();
}
