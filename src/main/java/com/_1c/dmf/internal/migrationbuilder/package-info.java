/**
 * Makes parameters in this package non-null unless they are marked otherwise.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder;

import javax.annotation.ParametersAreNonnullByDefault;
