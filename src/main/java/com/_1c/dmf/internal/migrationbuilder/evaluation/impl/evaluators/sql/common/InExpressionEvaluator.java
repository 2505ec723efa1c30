/*
 * Turns a model IN test into an SQL boolean expression. It chooses between a native SQL IN and a
 * rewrite into OR-ed equalities, based on how many storage mappings the injected data type mapper
 * returns for the tested expression's types. All sub-expressions are evaluated back through the
 * evaluation context.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import static com._1c.dmf.sql.expressions.SqlExpressions.in;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.InExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.inject.Inject;

import java.util.stream.Collectors;

public class InExpressionEvaluator
	implements
	IBooleanExpressionEvaluator<InExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Inject
    private IDataTypeMapper dataTypeMapper;

    @Override
    public Class<InExpression> evaluableType() {
	return InExpression.class;
    }

    @Override
    public SqlExpression evaluate(final InExpression expression, final IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
	// in -> or, если типы проверяемого выражения отображаются более чем в одно отображение
	final int size = this.dataTypeMapper.getTypesMapping(expression.getTestExpression().getTypes()).size();
	// With two or more mappings, the expression is rewritten by toOrEquals and handed back to the
	// context, so another evaluator builds the SQL.
	if (size > 1) {
	    return context.evaluate(expression.toOrEquals());
	}

	// The candidates go into a Set, so their order is not kept and candidates with equal SQL
	// appear once.
	return in(context.evaluate(expression.getTestExpression()), expression.getExpressions().stream()
		.map(context::evaluate)
		.collect(Collectors.toSet()));
    }
}
