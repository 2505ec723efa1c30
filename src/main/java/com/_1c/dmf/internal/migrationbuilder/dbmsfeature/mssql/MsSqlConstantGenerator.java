/*
 * Supplies MS SQL conversions per column kind: from model values to stored SQL values, from stored
 * SQL values back, and from SQL values to typed constant expressions. Each conversion is returned
 * as a lambda cast to an intersection with Serializable, so the function objects can be
 * serialized. Kinds that no switch case names fall through to an IllegalArgumentException. The
 * typed constants mirror the stored layout, so booleans, type markers and references become binary
 * constants sized from their byte arrays.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql;

import static com._1c.dmf.common.ReferenceIdHelper.byteArrayToReferenceId;
import static com._1c.dmf.common.ReferenceIdHelper.referenceIdToByteArray;
import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.expressions.SqlExpressions.eq;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.binary;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.datetime;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.integer;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.nchar;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.numeric;
import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.BinaryConstantHelper;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.IMessagesList;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;
import java.util.function.Function;

public class MsSqlConstantGenerator implements ISqlConstantGenerator {
    @Override
    public Function<Object, ConstantSqlExpression> sqlValueToConstant(DataTypeColumnKind columnKind) {
        checkNotNull(columnKind, "columnKind must not be null");
        switch (columnKind) {
            case NUMERIC:
                // The numeric precision is max(precision, scale) because a BigDecimal can have a
                // scale above its precision; for example 0.005 has precision 1 and scale 3, giving
                // numeric(3, 3) instead of an invalid numeric(1, 3).
                return (Function<Object, ConstantSqlExpression> & Serializable) sqlValue -> constant(
                        MsSqlTypes.numeric(Math.max(((BigDecimal) sqlValue).precision(), ((BigDecimal) sqlValue).scale()), ((BigDecimal) sqlValue).scale()), sqlValue);
            case INTEGER:
                return (Function<Object, ConstantSqlExpression> & Serializable) sqlValue -> constant(
                        MsSqlTypes.integer(), sqlValue);
            case STRING:
                return (Function<Object, ConstantSqlExpression> & Serializable) sqlValue -> constant(
                        nchar(((String) sqlValue).length()), sqlValue);
            case DATETIME:
                return (Function<Object, ConstantSqlExpression> & Serializable) sqlValue -> constant(
                        datetime(), sqlValue);
            case TYPE:
            case BOOL:
            case BINARY:
            case REF_TABLE_ID:
            case REF_ID:
                // Every binary-stored kind is sized from the byte array length, so the value must
                // already be in stored form, as produced by toSqlValue.
                return (Function<Object, ConstantSqlExpression> & Serializable) sqlValue -> constant(
                        MsSqlTypes.binary(((byte[]) sqlValue).length), sqlValue);
        }
        throw new IllegalArgumentException(
                IMessagesList.Messages.unsupported_column_kind_for_conversion_from_sql_value_to_constant(columnKind));
    }

    @Override
    public Function<Object, Object> toSqlValue(DataTypeColumnKind columnKind) {
        checkNotNull(columnKind, "columnKind must not be null");
        switch (columnKind) {
            case NUMERIC:
            case INTEGER:
            case STRING:
            case DATETIME:
            case BINARY:
                // These kinds are stored in their model form and pass through unchanged.
                return (Function<Object, Object> & Serializable) (value -> value);
            case TYPE:
                return (Function<Object, Object> & Serializable) (value -> BinaryConstantHelper
                        .dataTypeKindToBinary((DataTypeKind) value));
            case BOOL:
                // Stores true as a single byte 1 and false as a single byte 0.
                return (Function<Object, Object> & Serializable) (value -> new byte[] {
                        (byte) (((Boolean) value) ? 1 : 0) });
            case REF_TABLE_ID:
                return (Function<Object, Object> & Serializable) (value -> BinaryConstantHelper
                        .refCodeToBinary((Integer) value));
            case REF_ID:
                // The UUID reference is turned into the byte array stored in binary(16) reference
                // columns.
                return (Function<Object, Object> & Serializable) (value -> referenceIdToByteArray((UUID) value));
        }
        throw new IllegalArgumentException(
                IMessagesList.Messages.unsupported_column_kind_for_conversion_to_sql_value(columnKind));
    }

    @Override
    public Function<Object, Object> fromSqlValue(DataTypeColumnKind columnKind) {
        checkNotNull(columnKind, "columnKind must not be null");
        switch (columnKind) {
            case NUMERIC:
            case INTEGER:
            case STRING:
            case DATETIME:
            case BINARY:
                return (Function<Object, Object> & Serializable) (value -> value);
            case TYPE:
                return (Function<Object, Object> & Serializable) (value -> BinaryConstantHelper
                        .dataTypeKindFromBinary((byte[]) value));
            case BOOL:
                // Only a first byte of 1 reads as true; any other first byte reads as false.
                return (Function<Object, Object> & Serializable) (value -> ((byte[]) value)[0] == 1);
            case REF_TABLE_ID:
                return (Function<Object, Object> & Serializable) (value -> BinaryConstantHelper
                        .refCodeFromBinary((byte[]) value));
            case REF_ID:
                // Reverses referenceIdToByteArray, turning the stored bytes back into the
                // reference id.
                return (Function<Object, Object> & Serializable) (value -> byteArrayToReferenceId((byte[]) value));
        }
        throw new IllegalArgumentException(
                IMessagesList.Messages.unsupported_column_kind_for_conversion_from_sql_value(columnKind));
    }

    @Override
    public SqlExpression alwaysTrue() {
        // A predicate comparing constant 0 with itself holds for every row.
        return eq(constant(0), constant(0));
    }

    @Override
    public SqlExpression alwaysFalse() {
        // Comparing constant 0 with constant 1 holds for no row.
        return eq(constant(0), constant(1));
    }
}
