/*
 * Converts values between model form and SQL form per column kind, and wraps SQL values in typed
 * PostgreSQL constant expressions. Each public method picks a Function by column kind; each lambda
 * is cast to an intersection with Serializable so the returned function can be serialized.
 * toSqlValue and fromSqlValue act as paired directions: TYPE, REF_TABLE_ID and REF_ID go to and
 * from byte arrays, and other kinds pass through unchanged. sqlValueToConstant takes values in SQL
 * form, such as the output of toSqlValue.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.postgresql;

import static com._1c.dmf.sql.expressions.SqlExpressions.constant;

import com._1c.dmf.common.ReferenceIdHelper;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.BinaryConstantHelper;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.IMessagesList;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.types.postgresql.PostgresqlTypes;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;
import java.util.function.Function;

public class PostgresqlConstantGenerator implements ISqlConstantGenerator {

    @Override
    public Function<Object, ConstantSqlExpression> sqlValueToConstant(DataTypeColumnKind columnKind) {
        // A null kind fails fast; an unlisted kind throws IllegalArgumentException below.
        Preconditions.checkNotNull(columnKind, "columnKind must not be null");
        switch (columnKind) {
        case BOOL:
            return (Function<Object, ConstantSqlExpression> & Serializable) (sqlValue -> constant(PostgresqlTypes
                    .boolean_(), sqlValue));
        case NUMERIC:
            // The numeric type is sized from the value itself, e.g. 123.45 (precision 5, scale 2)
            // gives numeric(5,2), and 0.05 (precision 1, scale 2) gives numeric(2,2) because the
            // max keeps precision at least the scale; a non-BigDecimal value throws
            // ClassCastException.
            return (Function<Object, ConstantSqlExpression> & Serializable) (sqlValue -> constant(PostgresqlTypes
                    .numeric(Math.max(((BigDecimal) sqlValue).precision(), ((BigDecimal) sqlValue).scale()), ((BigDecimal) sqlValue).scale()), sqlValue));
        case INTEGER:
            return (Function<Object, ConstantSqlExpression> & Serializable) (sqlValue ->
                constant(PostgresqlTypes.int4(), sqlValue));
        case STRING:
            return (Function<Object, ConstantSqlExpression> & Serializable) (sqlValue -> constant(PostgresqlTypes
                    .mvarchar(), sqlValue));
        case DATETIME:
            return (Function<Object, ConstantSqlExpression> & Serializable) (sqlValue -> constant(PostgresqlTypes
                    .timestamp(), sqlValue));
        // All byte-array kinds become bytea(false) constants, whatever storage flag their column
        // definition uses.
        case TYPE:
        case BINARY:
        case REF_TABLE_ID:
        case REF_ID:
            return (Function<Object, ConstantSqlExpression> & Serializable) (sqlValue -> constant(PostgresqlTypes
                    .bytea(false), sqlValue));
        default:
            throw new IllegalArgumentException(IMessagesList.Messages
                    .unsupported_column_kind_for_conversion_from_sql_value_to_constant(columnKind));
        }
    }

    @Override
    public Function<Object, Object> toSqlValue(DataTypeColumnKind columnKind) {
        Preconditions.checkNotNull(columnKind, "columnKind must not be null");
        switch (columnKind) {
        case BOOL:
        case NUMERIC:
        case INTEGER:
        case STRING:
        case DATETIME:
        case BINARY:
            // These kinds need no conversion, so the value is returned as is.
            return (Function<Object, Object> & Serializable) (value -> value);
        case TYPE:
            // The value must be a DataTypeKind, or the cast throws ClassCastException when the
            // function is applied.
            return (Function<Object, Object> & Serializable) (value ->
                    BinaryConstantHelper.dataTypeKindToBinary((DataTypeKind) value));
        case REF_TABLE_ID:
            // The value must be an Integer reference code.
            return (Function<Object, Object> & Serializable) (value ->
                    BinaryConstantHelper.refCodeToBinary((Integer) value));
        case REF_ID:
            // The value must be a UUID, turned into its byte-array form.
            return (Function<Object, Object> & Serializable) (value ->
                    ReferenceIdHelper.referenceIdToByteArray((UUID) value));
        default:
            throw new IllegalArgumentException(
                    IMessagesList.Messages.unsupported_column_kind_for_conversion_to_sql_value(columnKind));
        }
    }

    @Override
    public Function<Object, Object> fromSqlValue(DataTypeColumnKind columnKind) {
        Preconditions.checkNotNull(columnKind, "columnKind must not be null");
        switch (columnKind) {
        case BOOL:
        case NUMERIC:
        case INTEGER:
        case STRING:
        case DATETIME:
        case BINARY:
            return (Function<Object, Object> & Serializable) (value -> value);
        case TYPE:
            // The reverse of the TYPE conversion; the value must be a byte array.
            return (Function<Object, Object> & Serializable) (value -> BinaryConstantHelper
                    .dataTypeKindFromBinary((byte[]) value));
        case REF_TABLE_ID:
            return (Function<Object, Object> & Serializable) (value -> BinaryConstantHelper
                    .refCodeFromBinary((byte[]) value));
        case REF_ID:
            return (Function<Object, Object> & Serializable) (value -> ReferenceIdHelper
                    .byteArrayToReferenceId((byte[]) value));
        default:
            throw new IllegalArgumentException(
                    IMessagesList.Messages.unsupported_column_kind_for_conversion_from_sql_value(columnKind));
        }
    }

    @Override
    public ConstantSqlExpression alwaysTrue() {
        return bool(true);
    }

    @Override
    public ConstantSqlExpression alwaysFalse() {
        return bool(false);
    }
}
