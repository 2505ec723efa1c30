/**
 * Parameters in this package are treated as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming;

import javax.annotation.ParametersAreNonnullByDefault;
