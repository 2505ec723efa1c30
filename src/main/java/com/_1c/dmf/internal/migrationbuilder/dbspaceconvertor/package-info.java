/**
 * Makes method parameters in this package non-null by default.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import javax.annotation.ParametersAreNonnullByDefault;
