/*
 * Wraps a function source holder together with a set of separator ids whose separation is to be
 * disabled. Both are handed to the shared base class, and the wrapper keeps its own typed
 * reference to the holder for building sources.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function;

import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.BaseDisableSeparationSourceHolder;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.Source;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Реализация обертки для {@link IFunctionSourceHolder} с отключением разделения включенных сепараторов
 */
public class FunctionDisableSeparationSourceHolder
        extends BaseDisableSeparationSourceHolder<Function<IRow, Object>, Function<IRow, IRowSet>>
        implements IFunctionSourceHolder {

    /**
     * The same holder that was handed to the base class, kept typed as IFunctionSourceHolder so
     * createSource can delegate to it.
     */
    protected final IFunctionSourceHolder functionSourceHolder;

    /**
     * Constructor.
     * 
     * @param sourceHolder исходный холдер
     * @param disabledSeparatorIds список сепараторов, по которым нужно отключать разделение
     */
    public FunctionDisableSeparationSourceHolder(Set<UUID> disabledSeparatorIds, IFunctionSourceHolder sourceHolder) {
        super(disabledSeparatorIds, sourceHolder);
        Preconditions.checkNotNull(sourceHolder, "sourceHolder must not be null"); //$NON-NLS-1$

        this.functionSourceHolder = sourceHolder;
    }

    @Override
    public Source createSource() {
        // The built source is the wrapped holder's source, unchanged.
        return this.functionSourceHolder.createSource();
    }
}
