// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

/** Integer flavour of a NUMERIC type; a null value means decimal numeric(length, precision). */
public enum NumericIntType { INTEGER, IDENTITY }
