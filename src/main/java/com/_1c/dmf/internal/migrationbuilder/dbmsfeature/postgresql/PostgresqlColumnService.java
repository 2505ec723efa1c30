/*
 * Maps model data types and column kinds to PostgreSQL column definitions, and builds an int4 hash
 * column over separator attributes. Both parentSeparator and attribute choose a case by kind and
 * hand off to the same private helpers, so one model type gets one column type through either
 * entry point. The hash method folds one expression per separator with xor, and
 * createHashExpression picks a hash function by the separator's type kind. For references,
 * createHashExpression xors one hash per physical column. No state is kept between calls.
 */
package com._1c.dmf.internal.migrationbuilder.dbmsfeature.postgresql;

import static com._1c.dmf.sql.expressions.SqlExpressions.sqlFunction;
import static com._1c.dmf.sql.operators.SqlOperators.define;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.boolean_;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.bytea;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.int4;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.mchar;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.mvarchar;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.numeric;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.real;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.serial4;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.timestamp;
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
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class PostgresqlColumnService implements ISqlColumnService {

	/**
	 * Strings longer than this, or of length 0, become unbounded mvarchar, e.g. length 2000 gives
	 * mvarchar(), a varying length 50 gives mvarchar(50) and a fixed length 50 gives mchar(50).
	 */
	private static final int MAX_STRING_LENGTH = 1024;

	@Override
	public ColumnDefinition parentReference() {
		// Parent references share the bytea(true) column used for every reference id.
		return columnForRefId();
	}

	@Override
	@Nullable
	public ColumnDefinition parentSeparator(DataType type, CompatibilityMode compatibilityMode) {
		// Kinds other than the five listed give null, so callers must handle a separator that has
		// no column.
		switch (type.getKind()) {
		case BOOLEAN:
			return columnForBool();
		case NUMERIC:
			return columnForNumeric(type);
		case DATETIME:
			return columnForDateTime();
		case STRING:
			return columnForString(type);
		case REF:
			return columnForRefId();
		default:
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public ColumnDefinition hash(List<Map.Entry<Attribute, List<IDbColumnProjection>>> columnsBySeparator) {
		// The reduce result is empty for an empty list, so get() throws and at least one separator
		// is required; for separators A and B the value is hash(A) xor hash(B).
		return define(int4(), false, false, null,
				columnsBySeparator.stream().map(s -> createHashExpression(s.getKey(), s.getValue()))
						.reduce(SqlExpressions::xor)
						.get()
		);
	}

	private SqlExpression createHashExpression(
			Attribute separator, List<IDbColumnProjection> attributeColumns) {
		DataTypeList types = separator.getTypes();
		// Only a single type or a composite of exactly reference and undefined is accepted; any
		// other composite throws.
		if (!(types.isSingleType() || types.hasOnlyTypes(DataTypeKind.REF, DataTypeKind.UNDEFINED))) {
			throw new IllegalArgumentException(
					IMessagesList.Messages.separator_type_must_be_single_or_ref_and_undefined(types));
		}
		// For the reference-plus-undefined composite the reference type drives the choice; for
		// non-reference types getOnlyElement then throws unless the attribute has exactly one
		// column, while for references no single column is taken.
		DataType type = types.isSingleType() ? types.getSingleType() : types.getType(DataTypeKind.REF);
		//Assume postgresql has only 1 column for separator
		SqlExpression column = type.getKind() == DataTypeKind.REF ? null
				: SqlExpressions.column(null, getOnlyElement(attributeColumns).getName());
		switch (type.getKind()) {
		case BOOLEAN:
			return sqlFunction("fullhash_bool", column);
		case NUMERIC:
			return sqlFunction("", SqlExpressions.cast(column, real()));
		case DATETIME:
			return sqlFunction("fullhash_timestamp", column);
		case STRING:
			return sqlFunction("fullhash_mvarchar", column);
		case REF:
			// A reference may span several columns, so each is hashed with fullhash_bytea and the
			// results are xored; an empty column list makes get() throw.
			return attributeColumns.stream()
					.map(c -> sqlFunction("fullhash_bytea", SqlExpressions.column(null, c.getName())))
					.reduce(SqlExpressions::xor).get();
		default:
			throw new IllegalArgumentException(
					IMessagesList.Messages.separator_type_kind_is_not_supported_in_hash(type.getKind()));
		}
	}

	/** {@inheritDoc} */
	@Override
	public ColumnDefinition internalKey() {
		// The internal key uses the same bytea(true) definition as reference ids.
		return define(bytea(true));
	}

	@Override
	public ColumnDefinition attribute(DataTypeColumnKind kind, DataTypeList types, CompatibilityMode compatibilityMode) {
		// A null kind fails here with a NullPointerException before the switch.
		Preconditions.checkNotNull(kind, "kind must not be null");
		switch (kind) {
		case TYPE:
			return define(bytea(true));
		case BOOL:
			return columnForBool();
		case ROWVERSION:
			// The row version is an int4 column defined together with the int4 constant 0.
			return define(int4(), SqlExpressions.constant(int4(), 0));
		case NUMERIC:
		case INTEGER:
			// INTEGER columns also read the NUMERIC type from the list, so its int kind decides
			// between int4, serial4 and numeric.
			return columnForNumeric(types.getType(DataTypeKind.NUMERIC));
		case STRING:
			return columnForString(types.getType(DataTypeKind.STRING));
		case DATETIME:
			return columnForDateTime();
		case BINARY:
			DataType binaryType = types.getType(DataTypeKind.BINARY);
			// Only fixed-length binary of 1 to 255 bytes gets bytea(true), e.g. fixed length 16
			// does, while a varying type, length 0 or length 256 gets bytea(false).
			boolean plainStorage = !binaryType.isVarying() && binaryType.getLength() > 0
					&& binaryType.getLength() < 256;
			return define(bytea(plainStorage));
		case REF_ID:
			return columnForRefId();
		case REF_TABLE_ID:
			return define(bytea(true));
		default:
			throw new UnexpectedEnumValueException(kind);
		}
	}

	private ColumnDefinition columnForBool() {
		return define(boolean_());
	}

	private ColumnDefinition columnForNumeric(DataType numericType) {
		// INTEGER maps to int4, IDENTITY to serial4, and anything else to numeric(length,
		// precision).
		if (NumericIntType.INTEGER.equals(numericType.getNumericIntType())) {
			return define(int4());
		}
		if (NumericIntType.IDENTITY.equals(numericType.getNumericIntType())) {
			return define(serial4());
		} else {
			return define(numeric(numericType.getLength(), numericType.getPrecision()));
		}
	}

	private ColumnDefinition columnForString(DataType stringType) {
		// The length checks come before the varying check, so an over-long or zero-length fixed
		// string still becomes unbounded mvarchar rather than mchar.
		if (stringType.getLength() > MAX_STRING_LENGTH || stringType.getLength() == 0) {
			return define(mvarchar());
		} else if (stringType.isVarying()) {
			return define(mvarchar(stringType.getLength()));
		} else {
			return define(mchar(stringType.getLength()));
		}
	}

	private ColumnDefinition columnForDateTime() {
		return define(timestamp());
	}

	private ColumnDefinition columnForRefId() {
		// Shared by parent references, reference separators and REF_ID attributes.
		return define(bytea(true));
	}

}
