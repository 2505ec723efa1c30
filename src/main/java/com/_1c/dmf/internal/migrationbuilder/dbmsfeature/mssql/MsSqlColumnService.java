/*
 * Maps model data types and column kinds to MS SQL column definitions and builds the integer hash
 * expression for separator columns. Attribute columns, parent references and separators share the
 * private column helpers, so the same model type always yields the same SQL type. Strings and
 * binaries with a bounded length get sized types, while zero or oversized lengths get an unbounded
 * type. The compatibility mode picks between two type families for unbounded strings, unbounded
 * binaries and dates.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.mssql;

import static com._1c.dmf.sql.expressions.SqlExpressions.cast;
import static com._1c.dmf.sql.expressions.SqlExpressions.checksum;
import static com._1c.dmf.sql.expressions.SqlExpressions.column;
import static com._1c.dmf.sql.expressions.SqlExpressions.convert;
import static com._1c.dmf.sql.expressions.SqlExpressions.hashBytes;
import static com._1c.dmf.sql.operators.SqlOperators.define;
import static com._1c.dmf.sql.operators.SqlOperators.nullable;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.binary;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.datetime;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.datetime2;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.identity;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.image;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.integer;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.nchar;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.ntext;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.nvarchar;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.nvarcharMax;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.timestamp;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.varbinary;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.varbinaryMax;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.varchar;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Iterables.getOnlyElement;

import com._1c.dmf.common.UnexpectedEnumValueException;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.IMessagesList;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlColumnService;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.NumericIntType;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.HashBytesSqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class MsSqlColumnService implements ISqlColumnService {
    private static final int MAX_STRING_LENGTH = 1024;
    private static final int MAX_BINARY_LENGTH = 2048;
    private static final int SIZEOF_DB_RECORD_ID = 0x10;
    private static final int SIZEOF_DB_TABLE_ID = 4;
    private static final int SIZEOF_DB_INT_RECORD_ID = 4;

    @Override
    public ColumnDefinition parentReference() {
        // Uses the same binary(16) layout as REF_ID attribute columns, so a parent reference holds
        // a record id as stored in referencing columns.
        return columnForRefId();
    }

    @Override
    @Nullable
    public ColumnDefinition parentSeparator(DataType type, CompatibilityMode compatibilityMode) {
        // Only boolean, numeric, date, string and reference kinds can act as separators; any other
        // kind, for example BINARY, yields null instead of an exception.
        switch (type.getKind()) {
            case BOOLEAN:
                return columnForBool();
            case NUMERIC:
                return columnForNumeric(type);
            case DATETIME:
                return columnForDateTime(compatibilityMode);
            case STRING:
                return columnForString(type, compatibilityMode);
            case REF:
                return columnForRefId();
            default:
                return null;
        }
    }

    @Override
    public ColumnDefinition hash(List<Map.Entry<Attribute, List<IDbColumnProjection>>> columnsBySeparator) {
        // Each separator contributes one expression and the expressions are XORed together; an
        // empty list leaves the reduce empty and get() throws NoSuchElementException.
        return define(
                MsSqlTypes.integer(),
                nullable(),
                false,
                null,
                columnsBySeparator.stream()
                        .map((s) -> createHashExpression(s.getKey(), s.getValue()))
                        .reduce(SqlExpressions::xor)
                        .get());
    }

    private SqlExpression createHashExpression(Attribute separator, List<IDbColumnProjection> attributeColumns) {
        @SuppressWarnings("null")
        DataTypeList types = separator.getTypes();
        // A separator must have a single type or exactly the REF and UNDEFINED pair; for the pair,
        // the REF type decides how the hash is built.
        if (!(types.isSingleType() || types.hasOnlyTypes(DataTypeKind.REF, DataTypeKind.UNDEFINED))) {
            throw new IllegalArgumentException(
                    IMessagesList.Messages.separator_type_must_be_single_or_ref_and_undefined(types));
        }
        DataType type = types.isSingleType() ? types.getSingleType() : types.getType(DataTypeKind.REF);
        @SuppressWarnings("null")
        DataTypeKind kind = type.getKind();
        switch (kind) {
            case BOOLEAN:
            case DATETIME:
            case STRING:
            case REF:
                // Every projected column is checksummed and the checksums are XORed, so a
                // multi-column reference contributes one combined value; an empty column list
                // makes get() throw.
                return attributeColumns.stream()
                        .map(c -> checksum(column(null, c.getName())))
                        .reduce(SqlExpressions::xor)
                        .get();
            case NUMERIC:
                // A numeric separator must project to exactly one column, since getOnlyElement
                // throws on zero or several columns.
                SqlExpression column = column(null, getOnlyElement(attributeColumns).getName());
                // The value is converted to varchar with length -1, hashed with MD5, and the first
                // four bytes (substring from position 1, length 4) are cast to integer to match
                // the int hash column.
                return cast(
                        SqlExpressions.substring(
                                hashBytes(HashBytesSqlExpression.Algorithm.MD5, convert(column, varchar(-1))), 1, 4),
                        integer());
            default:
                throw new IllegalArgumentException(
                        IMessagesList.Messages.separator_type_kind_is_not_supported_in_hash(kind));
        }
    }

    @Override
    public ColumnDefinition internalKey() {
        // Four-byte binary, the same size as SIZEOF_DB_INT_RECORD_ID.
        return define(binary(SIZEOF_DB_INT_RECORD_ID));
    }

    @Override
    public ColumnDefinition attribute(DataTypeColumnKind kind, DataTypeList types,
            CompatibilityMode compatibilityMode) {
        checkNotNull(kind, "kind must not be null");
        checkNotNull(types, "types must not be null");
        checkNotNull(compatibilityMode, "compatibilityMode must not be null");
        // The column kind, not the type list, selects the branch; the list only supplies size
        // details for numeric, string and binary columns.
        switch (kind) {
            case TYPE:
                return define(binary(1));
            case BOOL:
                return columnForBool();
            case ROWVERSION:
                return define(timestamp());
            case NUMERIC:
            case INTEGER:
                // NUMERIC and INTEGER both read the NUMERIC type from the list, so whether the
                // column becomes int, identity or numeric depends on that type's NumericIntType.
                return columnForNumeric(types.getType(DataTypeKind.NUMERIC));
            case STRING:
                return columnForString(types.getType(DataTypeKind.STRING), compatibilityMode);
            case DATETIME:
                return columnForDateTime(compatibilityMode);
            case BINARY:
                return columnForBinary(types.getType(DataTypeKind.BINARY), compatibilityMode);
            case REF_ID:
                return columnForRefId();
            case REF_TABLE_ID:
                return define(binary(SIZEOF_DB_TABLE_ID));
            default:
                throw new UnexpectedEnumValueException(kind);
        }
    }

    private ColumnDefinition columnForBool() {
        return define(MsSqlTypes.binary(1));
    }

    private ColumnDefinition columnForNumeric(DataType numericType) {
        // INTEGER gives int and IDENTITY gives identity; any other int type becomes
        // numeric(length, precision).
        if (NumericIntType.INTEGER.equals(numericType.getNumericIntType())) {
            return define(integer());
        } else if (NumericIntType.IDENTITY.equals(numericType.getNumericIntType())) {
            return define(identity());
        } else {
            return define(MsSqlTypes.numeric(numericType.getLength(), numericType.getPrecision()));
        }
    }

    private ColumnDefinition columnForString(DataType stringType, CompatibilityMode mode) {
        // Lengths from 1 to 1024 inclusive get nchar or nvarchar of that length; length 0 or
        // anything above 1024, e.g. 1025, falls to the unbounded branch.
        if (stringType.getLength() <= MAX_STRING_LENGTH && stringType.getLength() != 0) {
            if (stringType.isVarying()) {
                return define(nvarchar(stringType.getLength()));
            } else {
                return define(nchar(stringType.getLength()));
            }
        } else {
            // When the mode passes the VERSION_8_3_7 compatibility check, ntext is used; otherwise
            // nvarchar(max).
            return define(mode.checkCompatibility(CompatibilityMode.VERSION_8_3_7) ? ntext() : nvarcharMax());
        }
    }

    private ColumnDefinition columnForBinary(DataType binaryType, CompatibilityMode mode) {
        // The bound is strict here, unlike strings: 2047 gets a sized binary or varbinary, while
        // 2048 or length 0 goes unbounded.
        if (binaryType.getLength() < MAX_BINARY_LENGTH && binaryType.getLength() != 0) {
            if (binaryType.isVarying()) {
                return define(varbinary(binaryType.getLength()));
            } else {
                return define(binary(binaryType.getLength()));
            }
        } else {
            // The VERSION_8_3_7 check chooses image; otherwise varbinary(max).
            return define(mode.checkCompatibility(CompatibilityMode.VERSION_8_3_7) ? image() : varbinaryMax());
        }
    }

    private ColumnDefinition columnForDateTime(CompatibilityMode mode) {
        // datetime under the VERSION_8_3_7 check, otherwise datetime2 with zero fractional digits.
        return define(mode.checkCompatibility(CompatibilityMode.VERSION_8_3_7) ? datetime() : datetime2(0));
    }

    private ColumnDefinition columnForRefId() {
        return define(binary(SIZEOF_DB_RECORD_ID));
    }
}
