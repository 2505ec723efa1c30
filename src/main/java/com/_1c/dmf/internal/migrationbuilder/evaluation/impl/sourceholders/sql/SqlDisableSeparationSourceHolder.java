/*
 * Passes a holder's separator ids to the base class to be disabled, while table sources still come
 * from the wrapped holder. Only createTableSource is defined here; every other holder method comes
 * from the base class.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.BaseDisableSeparationSourceHolder;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.UUID;

/**
 * Decorator source holder that disables separation for input holder for specific separator ids
 */
public class SqlDisableSeparationSourceHolder
    extends BaseDisableSeparationSourceHolder<SqlExpression, SelectTableSource>
    implements ISqlSourceHolder
{

    /**
     * The same object given to super, kept under its SQL type so that createTableSource can be
     * forwarded.
     */
    private final ISqlSourceHolder sqlSourceHolder;

    public SqlDisableSeparationSourceHolder(Set<UUID> disabledSeparatorIds,
        ISqlSourceHolder sourceHolder)
    {
        super(disabledSeparatorIds, sourceHolder);
        // Runs after super because Java requires the super call to come first, so a null holder
        // reaches the base constructor before this check.
        Preconditions.checkNotNull(sourceHolder, "sourceHolder must not be null");
        this.sqlSourceHolder = sourceHolder;
    }

    @Override
    public TableSource createTableSource() {
        return sqlSourceHolder.createTableSource();
    }

}
