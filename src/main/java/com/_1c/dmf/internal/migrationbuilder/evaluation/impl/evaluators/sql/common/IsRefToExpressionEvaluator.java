/*
 * Decides whether a reference expression points into one of a listed set of reference tables. A
 * reference fixed to one table is settled while the SQL is built, giving a constant true or false.
 * A reference that may point to any table is tested at run time: its REF_TABLE_ID column is
 * compared with the reference codes that the context assigns to the listed table names.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.eq;
import static com._1c.dmf.sql.expressions.SqlExpressions.in;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.RefType;
import com._1c.dmf.model.expressions.IsRefToExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;

public class IsRefToExpressionEvaluator
	implements IBooleanExpressionEvaluator<IsRefToExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Inject
    private ISqlConstantGenerator constantGenerator;

    @Override
    public Class<IsRefToExpression> evaluableType() {
	return IsRefToExpression.class;
    }

    @Override
    public SqlExpression evaluate(final IsRefToExpression expression,
	    final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	// The tested expression is expected to carry exactly one data type here.
	final DataType refType = expression.getExpression().getTypes().getSingleType();

	// When the reference type is not ANY, the target table is already known. Membership is
	// therefore checked in Java against the listed table names, and no column is read.
	if (!RefType.ANY.equals(refType.getRefType())) {
	    return expression.getRefTables().contains(refType.getRefTableName())
		    ? this.constantGenerator.alwaysTrue()
		    : this.constantGenerator.alwaysFalse();
	}

	final SqlExpression testExpression = context.evaluate(DataTypeColumnKind.REF_TABLE_ID, expression.getExpression());

	// One listed table gives column = code. Several tables give column IN (codes), where each name
	// is turned into a code by context.getRefCode; for example, tables A and B yield an IN over
	// two codes.
	return expression.getRefTables().size() == 1
		? eq(testExpression,
			this.constantGenerator
				.refCode(context.getRefCode(Iterables.getOnlyElement(expression.getRefTables()))))
		: in(testExpression, ImmutableSet.copyOf(expression.getRefTables().stream()
			.map(rt -> this.constantGenerator.refCode(context.getRefCode(rt)))
			.iterator()));
    }
}
