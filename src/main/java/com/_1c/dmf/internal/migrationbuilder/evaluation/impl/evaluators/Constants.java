/*
 * Shared constants for the evaluators: a default value per column type and four reserved int hash
 * codes at the top of the int range.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.UUID;

public class Constants {
	public static final boolean DEFAULT_BOOL_COLUMN_VALUE = false;
	public static final BigDecimal DEFAULT_NUMERIC_COLUMN_VALUE = BigDecimal.ZERO;
	public static final int DEFAULT_INTEGER_COLUMN_VALUE = 0;
	public static final String DEFAULT_STRING_COLUMN_VALUE = "";
	public static final LocalDateTime DEFAULT_DATETIME_COLUMN_VALUE = LocalDateTime.of(1, 1, 1, 0, 0, 0);
	public static final byte[] DEFAULT_BINARY_COLUMN_VALUE = new byte[0];
	public static final int DEFAULT_REF_TABLE_ID_COLUMN_VALUE = 0;
	public static final UUID DEFAULT_REF_ID_COLUMN_VALUE = new UUID(0, 0);

	public static final int SIZE_OF_CPP_LONG = Integer.BYTES;
	/**
	 * 8*4 - 1 = 31, so this is 2^31 - 1 = 2147483647, which the double holds exactly before the
	 * cast.
	 */
	private static final int MAX_CPP_LONG = (int) (Math.pow(2, 8*SIZE_OF_CPP_LONG - 1) - 1);
	/**
	 * Reserved codes are MAX, MAX-1, MAX-2 and MAX-3, so undefined, null, true and false stay
	 * distinct.
	 */
	public static final int NULL_HASH_CODE = MAX_CPP_LONG - 1;
	public static final int FALSE_HASH_CODE = MAX_CPP_LONG - 3;
	public static final int TRUE_HASH_CODE = MAX_CPP_LONG - 2;
	public static final int UNDEFINED_HASH_CODE = MAX_CPP_LONG;

}
