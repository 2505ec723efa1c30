@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import javax.annotation.ParametersAreNonnullByDefault;
