/*
 * Builds a NamesMap for a database space; NamesMapFactory implements it.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;

public interface INamesMapFactory {

    NamesMap createNamesMap(IDbSpace dbSpace);

}
