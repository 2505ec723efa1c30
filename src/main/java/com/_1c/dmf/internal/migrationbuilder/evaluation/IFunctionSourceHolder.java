/*
 * Function-based source holder that can also build a Source for the row functions it produces.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.Source;

import java.util.function.Function;

public interface IFunctionSourceHolder extends ISourceHolder<Function<IRow, Object>, Function<IRow, IRowSet>> {

	Source createSource();

}
