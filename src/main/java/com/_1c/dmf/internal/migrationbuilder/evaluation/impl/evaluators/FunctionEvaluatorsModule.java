/*
 * Supplies Guice with two sets of evaluators: one typed with Predicate<IRow> for conditions and
 * one typed with Function<IRow, Object> for values. Both use the same IEvaluationContext type,
 * built over value functions, predicates and row-set functions. Each provider method receives the
 * Injector, asks it for each evaluator class in turn and freezes the results in an ImmutableSet.
 * An evaluator class that is not listed in the matching builder is not in the set that Guice hands
 * out.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.AdjustNumericExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.AdjustStringExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.AndExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.AttributeExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.BinaryConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.BoolConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.BoolToNumericExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.BoolToStringExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.CastExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.CoalesceExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.ColumnExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.ConcatExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.ConditionalExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.CreateRefIdExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.CreateUUIDExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.DataTypeKindConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.DateExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.DateTimeConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.DateTimeExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.DateTimePartExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.DateTimeToStringExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.DimensionsHashExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.EqExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.ExtendToTypesExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.FunctionExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.GtExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.HasTypeKindExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.InExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.IntegerConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.InternalKeyExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.IsNullExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.IsRefToExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.LtExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.ModuloExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.MultiplyExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.NotExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.NullConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.NumericConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.NumericToBoolExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.NumericToStringExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.OrExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.PadStartExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.ParentRefExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.PlusExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.ReduceToTypesExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.RefConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.RefIdToBinaryExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.RefTypeConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.ScalarExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.StringConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.SubstringExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.SubtractExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.TryParseBoolExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.TryParseDateTimeExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.TryParseNumericExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.function.UndefinedConstExpressionEvaluator;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com.google.common.collect.ImmutableSet;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Provides;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * All this module contributes is the two provided sets, because configure binds nothing.
 */
public class FunctionEvaluatorsModule extends AbstractModule {
	/**
	 * There are no explicit bindings here. Each evaluator class is resolved by
	 * injector.getInstance, so Guice must be able to build it, either through a just-in-time
	 * binding (an injectable or no-argument constructor) or through a binding in another installed
	 * module. Otherwise the failure appears only when one of the sets below is first requested.
	 */
	@Override
	protected void configure() {
	}

	/**
	 * Guice keys this binding on the full generic type. An injection point must ask for exactly
	 * this Set type, with the same wildcard and the same three context type arguments, or Guice
	 * will not route it to this method. Guice passes in the Injector itself without any binding.
	 * There is no scope annotation, so Guice runs the method again for each injection of this set
	 * and builds a new set each time.
	 */
	@Provides
	public Set<IBooleanExpressionEvaluator<?, Predicate<IRow>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>> getBooleanExpressionEvaluators(
			Injector injector) {
		// Looks up ten condition evaluator classes, from And to Or. Whether getInstance returns a
		// shared or a fresh evaluator depends on how each class is scoped, not on this method. If
		// any class cannot be provisioned, Guice throws while providing the set, and the caller
		// gets no set at all. ImmutableSet keeps the order of the add calls and drops an element
		// equal to one already added. With equality left to identity, the result holds ten
		// evaluators.
		return ImmutableSet
				.<IBooleanExpressionEvaluator<?, Predicate<IRow>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>> builder()
				.add(injector.getInstance(AndExpressionEvaluator.class))
				.add(injector.getInstance(EqExpressionEvaluator.class))
				.add(injector.getInstance(GtExpressionEvaluator.class))
				.add(injector.getInstance(HasTypeKindExpressionEvaluator.class))
				.add(injector.getInstance(InExpressionEvaluator.class))
				.add(injector.getInstance(IsNullExpressionEvaluator.class))
				.add(injector.getInstance(IsRefToExpressionEvaluator.class))
				.add(injector.getInstance(LtExpressionEvaluator.class))
				.add(injector.getInstance(NotExpressionEvaluator.class))
				.add(injector.getInstance(OrExpressionEvaluator.class))
				.build();
	}

	/**
	 * The binding rules are the same as for the condition set. The key differs only in the second
	 * type argument, Function<IRow, Object> instead of Predicate<IRow>. That difference alone
	 * keeps the two sets apart as separate Guice bindings, even though they share the context
	 * type. Changing any type argument here without changing the injection points leaves those
	 * points unbound.
	 */
	@Provides
	public Set<IExpressionEvaluator<?, Function<IRow, Object>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>> getExpressionEvaluators(
			Injector injector) {
		// Looks up forty-six value evaluator classes through the injector, one getInstance call
		// each. The list is in alphabetical order except that DimensionsHashExpressionEvaluator
		// comes after ModuloExpressionEvaluator. The built set iterates in exactly this sequence,
		// so moving a line changes the order any consumer sees. The builder's type argument is
		// checked at compile time, so a class whose declared evaluator types do not fit this set
		// cannot be added. A failure to construct any one class aborts the whole set, as with the
		// condition set.
		return ImmutableSet
				.<IExpressionEvaluator<?, Function<IRow, Object>, IEvaluationContext<Function<IRow, Object>, Predicate<IRow>, Function<IRow, IRowSet>>>> builder()
				.add(injector.getInstance(AdjustNumericExpressionEvaluator.class))
				.add(injector.getInstance(AdjustStringExpressionEvaluator.class))
				.add(injector.getInstance(AttributeExpressionEvaluator.class))
				.add(injector.getInstance(BinaryConstExpressionEvaluator.class))
				.add(injector.getInstance(BoolConstExpressionEvaluator.class))
				.add(injector.getInstance(BoolToNumericExpressionEvaluator.class))
				.add(injector.getInstance(BoolToStringExpressionEvaluator.class))
				.add(injector.getInstance(CastExpressionEvaluator.class))
				.add(injector.getInstance(CoalesceExpressionEvaluator.class))
				.add(injector.getInstance(ColumnExpressionEvaluator.class))
				.add(injector.getInstance(ConcatExpressionEvaluator.class))
				.add(injector.getInstance(ConditionalExpressionEvaluator.class))
				.add(injector.getInstance(CreateRefIdExpressionEvaluator.class))
				.add(injector.getInstance(CreateUUIDExpressionEvaluator.class))
				.add(injector.getInstance(DataTypeKindConstExpressionEvaluator.class))
				.add(injector.getInstance(DateExpressionEvaluator.class))
				.add(injector.getInstance(DateTimeConstExpressionEvaluator.class))
				.add(injector.getInstance(DateTimeExpressionEvaluator.class))
				.add(injector.getInstance(DateTimePartExpressionEvaluator.class))
				.add(injector.getInstance(DateTimeToStringExpressionEvaluator.class))
				.add(injector.getInstance(ExtendToTypesExpressionEvaluator.class))
				.add(injector.getInstance(FunctionExpressionEvaluator.class))
				.add(injector.getInstance(IntegerConstExpressionEvaluator.class))
				.add(injector.getInstance(InternalKeyExpressionEvaluator.class))
				.add(injector.getInstance(ModuloExpressionEvaluator.class))
				.add(injector.getInstance(DimensionsHashExpressionEvaluator.class))
				.add(injector.getInstance(MultiplyExpressionEvaluator.class))
				.add(injector.getInstance(NullConstExpressionEvaluator.class))
				.add(injector.getInstance(NumericConstExpressionEvaluator.class))
				.add(injector.getInstance(NumericToBoolExpressionEvaluator.class))
				.add(injector.getInstance(NumericToStringExpressionEvaluator.class))
				.add(injector.getInstance(PadStartExpressionEvaluator.class))
				.add(injector.getInstance(ParentRefExpressionEvaluator.class))
				.add(injector.getInstance(PlusExpressionEvaluator.class))
				.add(injector.getInstance(ReduceToTypesExpressionEvaluator.class))
				.add(injector.getInstance(RefConstExpressionEvaluator.class))
				.add(injector.getInstance(RefIdToBinaryExpressionEvaluator.class))
				.add(injector.getInstance(RefTypeConstExpressionEvaluator.class))
				.add(injector.getInstance(ScalarExpressionEvaluator.class))
				.add(injector.getInstance(StringConstExpressionEvaluator.class))
				.add(injector.getInstance(SubstringExpressionEvaluator.class))
				.add(injector.getInstance(SubtractExpressionEvaluator.class))
				.add(injector.getInstance(TryParseBoolExpressionEvaluator.class))
				.add(injector.getInstance(TryParseDateTimeExpressionEvaluator.class))
				.add(injector.getInstance(TryParseNumericExpressionEvaluator.class))
				.add(injector.getInstance(UndefinedConstExpressionEvaluator.class))
				.build();
	}
}
