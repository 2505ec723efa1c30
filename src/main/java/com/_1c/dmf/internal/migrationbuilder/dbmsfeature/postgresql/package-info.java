/**
 * Treats parameters across this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.postgresql;

import javax.annotation.ParametersAreNonnullByDefault;
