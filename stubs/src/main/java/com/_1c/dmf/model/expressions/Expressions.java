// Stand-in for the unavailable 1C module com._1c.dmf.model.expressions (model expressions); written from this project's callers.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.rowsources.EntityReference;
import com._1c.dmf.model.rowsources.RowSourceWithColumns;
import com.google.common.base.Preconditions;

/** Static factories of model expressions. */
public final class Expressions {
	private Expressions() {
	}

	public static Expression dataTypeKindValue(DataTypeKind kind) { return new DataTypeKindConstExpression(kind); }
	public static Expression refTypeValue(String refTableName) { return new RefTypeConstExpression(refTableName); }
	public static Expression nullValue(DataTypeList types) { return new NullConstExpression(types); }
	public static Expression boolValue(boolean value) { return new BoolConstExpression(value); }

	public static Expression column(RowSourceWithColumns rowSource, String column) {
		return new ColumnExpression(rowSource, column);
	}

	public static Expression attribute(EntityReference entityReference, Attribute attribute) {
		return new AttributeExpression(entityReference, attribute);
	}

	public static Expression internalKey(EntityReference entityReference) {
		return new InternalKeyExpression(entityReference);
	}

	public static BooleanExpression isNull(Expression expression) { return new IsNullExpression(expression); }
	public static BooleanExpression eq(Expression left, Expression right) { return new EqExpression(left, right); }

	/** The boolean value is TRUE (as {@code value = true}). */
	public static BooleanExpression isTrue(Expression value) { return new EqExpression(value, boolValue(true)); }

	public static Expression if_(BooleanExpression condition, Then ifTrue, Else ifFalse) {
		return new ConditionalExpression(condition, ifTrue.expression, ifFalse.expression);
	}

	public static Then then(Expression expression) { return new Then(expression); }
	public static Else else_(Expression expression) { return new Else(expression); }

	/** The THEN branch of {@link #if_}. */
	public static final class Then {
		private final Expression expression;

		private Then(Expression expression) {
			this.expression = Preconditions.checkNotNull(expression, "expression must not be null");
		}
	}

	/** The ELSE branch of {@link #if_}. */
	public static final class Else {
		private final Expression expression;

		private Else(Expression expression) {
			this.expression = Preconditions.checkNotNull(expression, "expression must not be null");
		}
	}
}
