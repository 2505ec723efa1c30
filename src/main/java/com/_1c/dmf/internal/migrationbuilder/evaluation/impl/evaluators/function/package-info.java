/**
 * Treats parameters in this package as non-null by default for JSR-305 aware tools.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import javax.annotation.ParametersAreNonnullByDefault;
