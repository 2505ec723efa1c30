/*
 * Produces one column part of a value that has been widened to a larger set of types. If the inner
 * expression already has that part, its SQL is reused and cast to the widened column's SQL type
 * when the two types differ. Otherwise the part is filled with a fixed default constant. For a
 * nullable value, the default is replaced by NULL on rows whose TYPE is NULL. The data-type mapper
 * decides which parts the inner types own, and the column service gives each part's SQL type.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlColumnService;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.Constants;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.ExtendToTypesExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

import static com._1c.dmf.sql.expressions.SqlExpressions.*;

public class ExtendToTypesExpressionEvaluator implements IExpressionEvaluator<ExtendToTypesExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Inject
    private IDataTypeMapper dataTypeMapper;

    @Inject
    private ISqlColumnService sqlColumnService;

    @Override
    public Class<ExtendToTypesExpression> evaluableType() {
        return ExtendToTypesExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, ExtendToTypesExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // True when the inner expression's own types already map to this column part.
        boolean typeMapsToColumnType = dataTypeMapper.getTypesMapping(expression.getExpression().getTypes()).contains(part);
        boolean typeHasRefType = expression.getExpression().getTypes().hasType(DataTypeKind.REF);
        // TYPE is always taken from the inner value. REF_TABLE_ID is also taken from it whenever
        // the inner types include REF, even if the mapper gives no such part.
        boolean columnPartIsTypeOrRefTableId = part.equals(DataTypeColumnKind.TYPE) || (typeHasRefType && part.equals(DataTypeColumnKind.REF_TABLE_ID));

        // Example: if the inner types map to no NUMERIC part and part is NUMERIC, the result is
        // the default numeric constant. For a nullable value it becomes NULL where this
        // expression's TYPE is NULL. The TYPE check itself always passes the second test, so it
        // never lands here.
        if (!(typeMapsToColumnType || columnPartIsTypeOrRefTableId))
            return expression.isNullable() ? case_(else_(getDefaultValue(part, expression)), when(isNull(context.evaluate(DataTypeColumnKind.TYPE, expression)), then(nullConstant())))
                    : getDefaultValue(part, expression);

        // The inner value is evaluated for the same part, then widened to the target type.
        return extendSqlType(context.evaluate(part, expression.getExpression()), expression, part, context.compatibilityMode());
    }

    private SqlExpression extendSqlType(SqlExpression sqlExpression, ExtendToTypesExpression expression,
            DataTypeColumnKind part, CompatibilityMode mode) {
        // The column service is asked for the part's SQL type under both the inner and the widened
        // type sets, in the current compatibility mode.
        SqlType sqlType = sqlColumnService.attribute(part, expression.getExpression().getTypes(), mode).getSqlType();
        SqlType extendedSqlType = sqlColumnService.attribute(part, expression.getTypes(), mode).getSqlType();
        // The cast is added only when the types differ, so a part whose SQL type stays the same
        // passes through unchanged.
        return sqlType.equals(extendedSqlType) ? sqlExpression : cast(sqlExpression, extendedSqlType);
    }

    /**
     * Gives each column part the default constant from Constants, rendered by the constant
     * generator.
     */
    private SqlExpression getDefaultValue(DataTypeColumnKind part, Expression expression) {

        switch (part) {
        case BOOL:
            return constantGenerator.bool(Constants.DEFAULT_BOOL_COLUMN_VALUE);
        case NUMERIC:
            return constantGenerator.numeric(Constants.DEFAULT_NUMERIC_COLUMN_VALUE);
        case INTEGER:
            return constantGenerator.integer(Constants.DEFAULT_INTEGER_COLUMN_VALUE);
        case STRING:
            return constantGenerator.string(Constants.DEFAULT_STRING_COLUMN_VALUE);
        case DATETIME:
            return constantGenerator.dateTime(Constants.DEFAULT_DATETIME_COLUMN_VALUE);
        case BINARY:
            return constantGenerator.binary(Constants.DEFAULT_BINARY_COLUMN_VALUE);
        case REF_TABLE_ID:
            return constantGenerator.refCode(Constants.DEFAULT_REF_TABLE_ID_COLUMN_VALUE);
        case REF_ID:
            return constantGenerator.refId(Constants.DEFAULT_REF_ID_COLUMN_VALUE);
        default:
            // TYPE is not listed here. It reaches this method only if the check above is changed.
            throw new UnsupportedEvaluableException(IMessagesList.Messages.unsupported_data_type_column_kind(part), expression);
        }
    }
}
