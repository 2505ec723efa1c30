/*
 * Lets a holder that computes values from in-memory rows take part in SQL generation by turning
 * each value into a named SQL parameter. Each createFromRow or getSourceSeparator call asks the
 * wrapped IFunctionSourceHolder for a function of IRow. It pairs that function with a constant
 * creator for the column kind, records the result under a fresh random parameter name and returns
 * a parameter expression with that name. The records pile up in fromExternal and getFromExternal
 * hands out a copy, so it should be read after the expressions that need them exist. Table sources
 * and sub sources are not supported.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.Sources;
import com._1c.dmf.source.SqlSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class ExternalSqlFunctionAdapter implements ISqlSourceHolder {

    private final ISqlConstantGenerator constantGenerator;
    private final IFunctionSourceHolder externalSourceHolder;
    /**
     * Gains one entry per createSqlParam call and is never cleared; nothing is merged, so asking
     * twice for the same row source and info registers two parameters.
     */
    private final List<SqlSource.ParamInfo> fromExternal = Lists.newArrayList();

    public ExternalSqlFunctionAdapter(ISqlConstantGenerator constantGenerator,
            IFunctionSourceHolder externalSourceHolder)
    {
        Preconditions.checkNotNull(constantGenerator, "constantGenerator must not be null");
        Preconditions.checkNotNull(externalSourceHolder, "externalSourceHolder must not be null");
        this.constantGenerator = constantGenerator;
        this.externalSourceHolder = externalSourceHolder;
    }

    @Override
    public TableSource createTableSource() {
        // The values come from rows outside the database, so there is no table to put into the
        // query.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isOwnerOf(RowSource rowSource) {
        return externalSourceHolder.isOwnerOf(rowSource);
    }

    @Override
    public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource rowSource, T info) {
        return createSqlParam(info.getDataTypeColumnKind(),
                externalSourceHolder.createFromRow(rowSource, info));
    }

    @Override
    public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(RowSource rowSource,
            Map<String, Expression> expressions)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SeparatorColumnInfo> getSeparatorList() {
        return externalSourceHolder.getSeparatorList();
    }

    @Override
    public SqlExpression getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
        return createSqlParam(columnKind, externalSourceHolder.getSourceSeparator(columnKind, separatorId));
    }

    public List<SqlSource.ParamInfo> getFromExternal() {
        // Returns an immutable snapshot; parameters registered after this call are not in the
        // returned list.
        return ImmutableList.copyOf(fromExternal);
    }

    private SqlExpression createSqlParam(DataTypeColumnKind columnKind,
        Function<IRow, Object> function)
    {
        // A random UUID with its hyphens removed gives a 32-character hex name, so each parameter
        // gets its own name.
        SqlIdentifier sqlParamName = SqlIdentifier.name(UUID.randomUUID().toString().replace("-", ""));
        // The constant creator is picked by column kind, so each parameter's value comes from the
        // row function combined with the conversion for that kind.
        fromExternal.add(Sources.paramInfo(sqlParamName, Functions.compose(function,
                constantGenerator.constantCreator(columnKind))));
        return SqlExpressions.param(sqlParamName);
    }

}
