/**
 * Declares every method parameter in this package non-null by default for static analysis.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.dbspace;

import javax.annotation.ParametersAreNonnullByDefault;
