// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.io.Serializable;
import java.util.Objects;
import javax.annotation.Nullable;

/** One data type (value class). */
public final class DataType implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final DataType UNDEFINED = new DataType(DataTypeKind.UNDEFINED, 0, 0, false, null, null, null);
    private static final DataType BOOL = new DataType(DataTypeKind.BOOLEAN, 0, 0, false, null, null, null);
    private static final DataType DATETIME = new DataType(DataTypeKind.DATETIME, 0, 0, false, null, null, null);
    private static final DataType ROWVERSION = new DataType(DataTypeKind.ROWVERSION, 0, 0, false, null, null, null);
    private static final DataType REF_ANY = new DataType(DataTypeKind.REF, 0, 0, false, null, RefType.ANY, null);

    private final DataTypeKind kind;
    private final int length;
    private final int precision;
    private final boolean varying;
    @Nullable private final NumericIntType numericIntType;
    @Nullable private final RefType refType;
    @Nullable private final String refTableName;

    private DataType(DataTypeKind kind, int length, int precision, boolean varying,
            @Nullable NumericIntType numericIntType, @Nullable RefType refType, @Nullable String refTableName) {
        this.kind = kind;
        this.length = length;
        this.precision = precision;
        this.varying = varying;
        this.numericIntType = numericIntType;
        this.refType = refType;
        this.refTableName = refTableName;
    }

    public static DataType undefined() { return UNDEFINED; }
    public static DataType bool() { return BOOL; }
    public static DataType dateTime() { return DATETIME; }
    public static DataType rowVersion() { return ROWVERSION; }

    /** Decimal number with {@code length} digits in total, {@code precision} of them after the point. */
    public static DataType numeric(int length, int precision) {
        checkArgument(length > 0 && precision >= 0 && precision <= length, "bad numeric(%s, %s)", length, precision);
        return new DataType(DataTypeKind.NUMERIC, length, precision, false, null, null, null);
    }

    /** 32-bit integer number (SQL int, or an identity column). */
    public static DataType integer(NumericIntType intType) {
        return new DataType(DataTypeKind.NUMERIC, 10, 0, false, checkNotNull(intType), null, null);
    }

    /** String of {@code length} characters; 0 means unlimited. */
    public static DataType string(int length, boolean varying) {
        checkArgument(length >= 0, "length must not be negative");
        return new DataType(DataTypeKind.STRING, length, 0, varying, null, null, null);
    }

    /** Fixed-length binary. */
    public static DataType binary(int length) { return binary(length, false); }

    /** Binary of {@code length} bytes; 0 means unlimited. */
    public static DataType binary(int length, boolean varying) {
        checkArgument(length >= 0, "length must not be negative");
        return new DataType(DataTypeKind.BINARY, length, 0, varying, null, null, null);
    }

    /** Reference to the entity (ref table) named {@code refTableName}. */
    public static DataType refOne(String refTableName) {
        return new DataType(DataTypeKind.REF, 0, 0, false, null, RefType.ONE, checkNotNull(refTableName));
    }

    /** Composite reference to any ref table. */
    public static DataType refAny() { return REF_ANY; }
    public DataTypeKind getKind() { return kind; }
    public int getLength() { return length; }
    public int getPrecision() { return precision; }
    public boolean isVarying() { return varying; }
    public boolean isInteger() { return numericIntType != null; }
    @Nullable public NumericIntType getNumericIntType() { return numericIntType; }
    @Nullable public RefType getRefType() { return refType; }
    @Nullable public String getRefTableName() { return refTableName; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataType))
            return false;
        DataType t = (DataType) o;
        return kind == t.kind && length == t.length && precision == t.precision && varying == t.varying
                && numericIntType == t.numericIntType && refType == t.refType
                && Objects.equals(refTableName, t.refTableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, length, precision, varying, numericIntType, refType, refTableName);
    }

    @Override
    public String toString() {
        switch (kind) {
            case NUMERIC:
                return "NUMERIC(" + (numericIntType != null ? numericIntType : length + ", " + precision) + ")";
            case STRING:
            case BINARY:
                return kind + "(" + length + (varying ? ", varying)" : ")");
            case REF:
                return "REF(" + (refType == RefType.ANY ? "ANY" : refTableName) + ")";
            default:
                return kind.toString();
        }
    }
}
