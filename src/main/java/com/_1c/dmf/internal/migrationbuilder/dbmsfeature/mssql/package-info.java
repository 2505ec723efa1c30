/**
 * Makes parameters in this package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql;

import javax.annotation.ParametersAreNonnullByDefault;
