/*
 * Evaluates a model NULL constant for PostgreSQL as a NULL cast to the SQL type that matches the
 * column part being produced, so the literal carries an explicit type. Reference, binary, type and
 * table-id parts all share bytea. Any part outside the listed cases raises an
 * unsupported-expression error with a localized message.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.postgresql;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.NullConstExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;

import static com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.postgresql.IMessagesList.Messages;
import static com._1c.dmf.sql.expressions.SqlExpressions.cast;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.boolean_;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.bytea;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.int4;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.mvarchar;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.numeric;
import static com._1c.dmf.sql.types.postgresql.PostgresqlTypes.timestamp;

public class PostgresqlNullConstExpressionEvaluator implements
		IExpressionEvaluator<NullConstExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

	@Override
	public Class<NullConstExpression> evaluableType() {
		return NullConstExpression.class;
	}

	/**
	 * The expression and context are used only to build the error.
	 */
	@Override
	public SqlExpression evaluate(DataTypeColumnKind part, NullConstExpression expression,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {

		// Assigned in every listed case; the default case throws, so the cast below always has a
		// type.
		SqlType sqlType;
		/* NULL приводится к типу, соответствующему части колонки
		 * CHECKSTYLE:OFF */
		switch (part) {
			case NUMERIC:
				sqlType = numeric();
				break;
			case INTEGER:
				sqlType = int4();
				break;
			case BOOL:
				sqlType = boolean_();
				break;
			case STRING:
				sqlType = mvarchar();
				break;
			case REF_ID:
			case BINARY:
			case TYPE:
			case REF_TABLE_ID:
				// The four identifier and binary parts share one binary type, built with true
				// passed to the bytea factory.
				sqlType = bytea(true);
				break;
			case DATETIME:
				sqlType = timestamp();
				break;
			default:
				// Any enum constant without a case here ends up in this branch.
				throw new UnsupportedEvaluableException(
						Messages.unsupported_data_type_column_kind(part), expression);
		}
		/*CHECKSTYLE:ON */

		return cast(SqlExpressions.nullConstant(), sqlType);
	}
}
