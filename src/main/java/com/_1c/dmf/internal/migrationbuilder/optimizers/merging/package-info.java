/**
 * Method and constructor parameters in this package are treated as non-null unless annotated
 * otherwise.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.optimizers.merging;

import javax.annotation.ParametersAreNonnullByDefault;
