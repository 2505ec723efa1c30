// Stand-in for the unavailable 1C module com._1c.dmf.common (shared utilities); written from this project's callers.
package com._1c.dmf.common;

/** The database management systems a migration can be built for. */
public enum DatabaseType {
    MS_SQL_SERVER,
    POSTGRESQL
}
