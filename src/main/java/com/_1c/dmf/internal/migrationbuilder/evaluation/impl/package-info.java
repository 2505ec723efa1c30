@ParametersAreNonnullByDefault
package com._1c.dmf.internal.migrationbuilder.evaluation.impl;

import javax.annotation.ParametersAreNonnullByDefault;
