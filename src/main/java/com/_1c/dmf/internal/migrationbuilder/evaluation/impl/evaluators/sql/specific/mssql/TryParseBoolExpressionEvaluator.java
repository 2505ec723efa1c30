package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql;

import com._1c.dmf.internal.migrationbuilder.FalseName;
import com._1c.dmf.internal.migrationbuilder.TrueName;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.UnaryExpressionEvaluator;
import com._1c.dmf.model.expressions.TryParseBoolExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import static com._1c.dmf.sql.expressions.SqlExpressions.case_;
import static com._1c.dmf.sql.expressions.SqlExpressions.nullConstant;
import static com._1c.dmf.sql.expressions.SqlExpressions.then;
import static com._1c.dmf.sql.expressions.SqlExpressions.toLower;
import static com._1c.dmf.sql.expressions.SqlExpressions.trim;
import static com._1c.dmf.sql.expressions.SqlExpressions.when;
import static java.util.stream.Collectors.toSet;

/**
 * Эвалюатор выражения TryParseBool.
 * <code><pre>
CASE LOWER(LTRIM(RTRIM({expr})))
	WHEN 'Истина' THEN CAST(1 AS bit)
	WHEN 'Ложь' THEN CAST(0 AS bit)
	WHEN 'True' THEN CAST(1 AS bit)
	WHEN 'False' THEN CAST(0 AS bit)
	WHEN '{trueExpr}' THEN CAST(1 AS bit)
	WHEN '{falseExpr}' THEN CAST(0 AS bit)
	ELSE NULL
END</pre></code>
 */
public class TryParseBoolExpressionEvaluator
		extends
			UnaryExpressionEvaluator<TryParseBoolExpression> {

	/**
	 * Наборы имён, по которым определяем что за значение в выражении до
	 * преобразования.
	 */
	private final Set<String> trueNames;
	private final Set<String> falseNames;

	@Inject
	public TryParseBoolExpressionEvaluator(@TrueName String trueName, @FalseName String falseName) {
		// NB: прямо в коде захардкодены русская/английская локали
		trueNames = ImmutableSet.of("True", "Истина", trueName);
		falseNames = ImmutableSet.of("False", "Ложь", falseName);
	}

	/**
	 * Empty names are skipped, so an empty trueName or falseName adds no entry. Names are
	 * lowercased to match the lowercased operand, and the set merges names that become equal, such
	 * as a trueName of "TRUE".
	 */
	private Set<SqlExpression> createNamesSet(Set<String> names) {
		return names.stream()
				.filter(name -> name != null && !name.isEmpty())
				.map(String::toLowerCase)
				.map(constantGenerator::string)
				.collect(toSet());
	}

	/**
	 * Field injection runs after the constructor, so this field is read only at evaluation time
	 * through createNamesSet, never while the name sets are built.
	 */
	@Inject
	private ISqlConstantGenerator constantGenerator;

	@Override
	public Class<TryParseBoolExpression> evaluableType() {
		return TryParseBoolExpression.class;
	}

	@Override
	protected SqlExpression evaluateUnary(SqlExpression operand,
			IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
		// Trim and lowercase so that " TRUE " and "true" match the same entry.
		SqlExpression value = toLower(trim(operand));

		// The first argument is the ELSE branch. Unknown text and a NULL operand both give NULL.
		// The true list is checked first, so a name in both sets gives true.
		return case_(
				nullConstant(),
				when(
						SqlExpressions.in(value, createNamesSet(trueNames)),
						then(constantGenerator.bool(true))
				),
				when(
						SqlExpressions.in(value, createNamesSet(falseNames)),
						then(constantGenerator.bool(false))
				)
		);
	}
}
