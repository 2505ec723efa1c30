/**
 * Marks every parameter in this package as non-null by default.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific;

import javax.annotation.ParametersAreNonnullByDefault;
