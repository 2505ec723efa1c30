/**
 * Marks every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql;

import javax.annotation.ParametersAreNonnullByDefault;
