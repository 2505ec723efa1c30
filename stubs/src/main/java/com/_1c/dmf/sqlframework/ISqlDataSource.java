// Stand-in for the unavailable 1C module com._1c.dmf.sqlframework (database access and SQL visitors); written from this project's callers.
package com._1c.dmf.sqlframework;

/** The database the migration is built for. */
public interface ISqlDataSource {

    ISqlIntrospection getIntrospection();
}
