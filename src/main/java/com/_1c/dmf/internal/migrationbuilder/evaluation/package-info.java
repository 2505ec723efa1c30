@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.evaluation;

import javax.annotation.ParametersAreNonnullByDefault;
