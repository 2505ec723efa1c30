@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders;

import javax.annotation.ParametersAreNonnullByDefault;
