// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

/** Reference to one table (ONE) or a composite reference to any table (ANY). */
public enum RefType { ONE, ANY }
