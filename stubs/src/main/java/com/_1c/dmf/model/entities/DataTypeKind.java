// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

/** Kind of a data type; the declaration order matches the binary type codes 0x01..0x08. */
public enum DataTypeKind { UNDEFINED, BOOLEAN, NUMERIC, DATETIME, STRING, BINARY, ROWVERSION, REF }
