@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function;

import javax.annotation.ParametersAreNonnullByDefault;
