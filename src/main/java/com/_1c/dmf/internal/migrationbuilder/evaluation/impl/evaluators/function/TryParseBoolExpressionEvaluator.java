/*
 * Compiles a try-parse-to-boolean expression. The constructor builds lower-cased sets of true and
 * false names from two built-in words per set plus one injected name. Each non-null input string
 * is lower-cased and looked up in those sets, giving TRUE, FALSE or null. Null handling and
 * operand compilation come from UnaryExpressionEvaluator.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function;

import com._1c.dmf.internal.migrationbuilder.FalseName;
import com._1c.dmf.internal.migrationbuilder.TrueName;
import com._1c.dmf.model.expressions.TryParseBoolExpression;
import com.google.inject.Inject;

import java.io.Serializable;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * {@link IExpressionEvaluator} для {@link TryParseBoolExpression}
 *
 * <p>Дополнительно используемые сервисы или параметры:
 *    Нет
 */

public class TryParseBoolExpressionEvaluator
    extends UnaryExpressionEvaluator<TryParseBoolExpression, String> {

    private final Set<String> trueNames;
    private final Set<String> falseNames;

    /**
     * Null or empty injected names are dropped by createNamesSet, so a missing configured name
     * leaves only the built-in ones.
     */
    @Inject
    public TryParseBoolExpressionEvaluator(@TrueName String trueName, @FalseName String falseName) {
        trueNames = createNamesSet("True", "Истина", trueName);
        falseNames = createNamesSet("False", "Ложь", falseName);
    }

    private Set<String> createNamesSet(String... names) {
        // Names are stored lower-cased with the default locale. The same conversion is applied to
        // the input, which keeps matching case-insensitive.
        return Stream.of(names)
                .filter(name -> name != null && !name.isEmpty())
                .map(String::toLowerCase)
                .collect(Collectors.toSet());
    }

    @Override
    public Class<TryParseBoolExpression> evaluableType() {
        return TryParseBoolExpression.class;
    }

    @Override
    protected Function<String, Object> evaluateUnary() {

        // Local copies make the lambda capture only the two sets rather than the evaluator
        // instance.
        Set<String> trueNames = this.trueNames;
        Set<String> falseNames = this.falseNames;

        return (Function<String, Object> & Serializable) str -> {
            // Example: "TRUE" becomes "true" and is found in trueNames, giving Boolean.TRUE. "yes"
            // is in neither set, giving null. The true set is checked first.
            String lowerCased = str.toLowerCase();
            return trueNames.contains(lowerCased) ? Boolean.TRUE :
                    falseNames.contains(lowerCased) ? Boolean.FALSE :
                            null;
        };
    }
}
