/*
 * Turns a not expression into a row predicate that inverts the predicate built for its operand.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.model.expressions.NotExpression;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Predicate;

public class NotExpressionEvaluator
	implements IBooleanExpressionEvaluator<NotExpression, Predicate<IRow>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>> {

    @Override
    public Class<NotExpression> evaluableType() {
	return NotExpression.class;
    }

    @Override
    public Predicate<IRow> evaluate(NotExpression expression,
	    IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>> context) {
	// Uses the context's boolean evaluate, which takes no column part, so the operand comes back
	// as a predicate rather than a value function.
	Predicate<IRow> operand = context.evaluate(expression.getExpression());
	// The operand predicate is built once; each row is then tested and the answer negated.
	return (Predicate<IRow> & Serializable) row -> !operand.test(row);
    }

}
