/*
 * Produces one column of a value widened to a larger set of types, so that a value declared with
 * fewer types can fill every column the wider type needs. For a requested column the inner
 * expression cannot supply, it returns a fixed default. Otherwise it reads that column from the
 * inner expression, right-padding fixed-length strings. When the expression is nullable, the
 * result is gated on the inner TYPE column, so a null value yields null in every column.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.Constants;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.expressions.ExtendToTypesExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class ExtendToTypesExpressionEvaluator
    implements IExpressionEvaluator<ExtendToTypesExpression, Function<IRow, Object>,
    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>
{
    /**
     * These are fallback values for columns the inner expression lacks. A requested kind that is
     * missing here raises UnsupportedEvaluableException at build time.
     */
    private static final ImmutableMap<DataTypeColumnKind, Object> DEFAULT_VALUE_MAP =
        ImmutableMap.<DataTypeColumnKind, Object> builder()
            .put(DataTypeColumnKind.BOOL, Constants.DEFAULT_BOOL_COLUMN_VALUE)
            .put(DataTypeColumnKind.NUMERIC, Constants.DEFAULT_NUMERIC_COLUMN_VALUE)
            .put(DataTypeColumnKind.INTEGER, Constants.DEFAULT_INTEGER_COLUMN_VALUE)
            .put(DataTypeColumnKind.STRING, Constants.DEFAULT_STRING_COLUMN_VALUE)
            .put(DataTypeColumnKind.DATETIME, Constants.DEFAULT_DATETIME_COLUMN_VALUE)
            .put(DataTypeColumnKind.BINARY, Constants.DEFAULT_BINARY_COLUMN_VALUE)
            .put(DataTypeColumnKind.REF_TABLE_ID, Constants.DEFAULT_REF_TABLE_ID_COLUMN_VALUE)
            .put(DataTypeColumnKind.REF_ID, Constants.DEFAULT_REF_ID_COLUMN_VALUE)
            .build();

    /**
     * Guice injects this field, so it must be set before evaluate runs.
     */
    @Inject
    private IDataTypeMapper dataTypeMapper;

    @Override
    public Class<ExtendToTypesExpression> evaluableType()
    {
        return ExtendToTypesExpression.class;
    }

    @Override
    public Function<IRow, Object> evaluate(DataTypeColumnKind part, ExtendToTypesExpression expression,
        IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context)
    {
        Function<IRow, Object> type = context.evaluate(DataTypeColumnKind.TYPE, expression.getExpression());

        Function<IRow, Object> result;
        // The default branch is taken only when all three conditions hold: the inner types do not
        // map to the requested column, the column is not TYPE, and it is not the case that the
        // column is REF_TABLE_ID while the inner types include REF. TYPE, and REF_TABLE_ID for a
        // REF-typed inner value, always read the inner expression.
        if (!dataTypeMapper.getTypesMapping(expression.getExpression().getTypes()).contains(part)
            && !part.equals(DataTypeColumnKind.TYPE)
            && !(expression.getExpression().getTypes().hasType(DataTypeKind.REF)
                && part.equals(DataTypeColumnKind.REF_TABLE_ID)))
        {
            Object defaultValue = DEFAULT_VALUE_MAP.get(part);
            if (defaultValue == null)
            {
                throw new UnsupportedEvaluableException(
                    IMessagesList.Messages.unsupported_data_type_column_kind(part), expression);
            }
            result = (Function<IRow, Object> & Serializable) row -> defaultValue;
        }
        else
        {
            result = context.evaluate(part, expression.getExpression());

            if (part.equals(DataTypeColumnKind.STRING))
            {
                DataType stringType = expression.getTypes().getType(DataTypeKind.STRING);
                // Fixed-length strings are padded with spaces up to the declared length of the
                // widened STRING type, so with length 5, "ab" becomes "ab   ". Strings.padEnd
                // leaves strings of that length or longer unchanged.
                if (!stringType.isVarying())
                {
                    int stringTypeLength = stringType.getLength();
                    result = Functions.compose(result,
                        (Function<Object, Object> & Serializable) s -> Strings.padEnd((String) s, stringTypeLength,
                            ' '));
                }
            }
        }

        return expression.isNullable() ? returnNullIfNull(type, result) : result;
    }

    private Function<IRow, Object> returnNullIfNull(Function<IRow, Object> checkedFunction,
        Function<IRow, Object> resultFunction)
    {
        // The result column is computed only for rows whose TYPE value is non-null.
        return (Function<IRow, Object> & Serializable) row -> checkedFunction.apply(row) != null
            ? resultFunction.apply(row) : null;
    }
}
