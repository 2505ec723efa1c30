/*
 * Checks that BaseExpressionAggregator, given a seed and a combining function, visits every
 * operand of nested unary and binary expressions and folds their results together.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com._1c.dmf.model.expressions.ConcatExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.NumericToBoolExpression;
import com._1c.dmf.model.expressions.StringConstExpression;
import com._1c.dmf.model.expressions.TryParseNumericExpression;

import org.junit.jupiter.api.Test;

class BaseExpressionAggregatorTest {

    @Test
    void everyOperandIsAggregated() {
        // Seed 0 with Integer::sum, and each string constant returns 1, so the result counts
        // string constants.
        BaseExpressionAggregator<Integer> stringCounter = new BaseExpressionAggregator<Integer>(0, Integer::sum) {
            @Override
            protected Integer visitStringConstExpression(String value) {
                return 1;
            }
        };
        Expression text = new ConcatExpression(new StringConstExpression("1"), new StringConstExpression("2"));
        // The two constants sit under Concat, TryParseNumeric and NumericToBool. 0 + 1 + 1 = 2
        // only if the visit descends through all three wrappers.
        assertEquals(2, stringCounter.visit(new NumericToBoolExpression(new TryParseNumericExpression(text, 2))));
    }
}
