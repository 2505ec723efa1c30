/**
 * Treats parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators;

import javax.annotation.ParametersAreNonnullByDefault;
