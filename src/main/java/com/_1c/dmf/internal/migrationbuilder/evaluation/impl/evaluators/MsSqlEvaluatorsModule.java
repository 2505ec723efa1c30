/*
 * Wires the Microsoft SQL Server variant of the SQL expression evaluators into Guice. configure
 * binds one annotated function that turns an integer length into a fixed-length string type built
 * by MsSqlTypes.nchar. The two provider methods then build immutable sets of boolean evaluators
 * and general expression evaluators. Each evaluator in those sets is created through the same
 * Injector, so its own dependencies, including that nchar function, resolve from this module's
 * bindings. Both sets share one evaluation-context signature over SqlExpression, SqlExpression and
 * SelectTableSource, and mix evaluators from the common package with ones from the mssql-specific
 * package.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators;

import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IBooleanExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.FixedLengthStringType;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.AdjustNumericExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.AndExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.AttributeExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.BinaryConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.BoolConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.BoolToNumericExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.BoolToStringExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.CastExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.CoalesceExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.ColumnExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.ConcatExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.ConditionalExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.CountExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.DataTypeKindConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.DateTimeConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.DateTimePartExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.ExtendToTypesExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.GtExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.HasTypeKindExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.InExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.IntegerConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.InternalKeyExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.IsNullExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.IsRefToExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.LtExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.ModuloExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.MultiplyExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.NotExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.NumericConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.NumericToBoolExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.OrExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.ParentRefExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.PlusExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.ReduceToTypesExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.RefConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.RefIdToBinaryExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.RefTypeConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.ScalarExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.StringConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.SubstringExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.SubtractExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common.UndefinedConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql.AdjustStringExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql.CreateRefIdExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql.CreateUUIDExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql.DateExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql.DateTimeExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql.MsSqlDimensionsHashExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql.MsSqlEqExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql.NullConstExpressionEvaluator;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.specific.mssql.TryParseBoolExpressionEvaluator;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.operators.SelectTableSource;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;
import com.google.common.collect.ImmutableSet;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.util.Types;

import java.util.Set;
import java.util.function.Function;

/**
 * The provider methods have no scope annotation, so Guice runs them again each time one of the
 * sets is injected, and each run builds a new ImmutableSet from fresh getInstance calls.
 */
public class MsSqlEvaluatorsModule extends AbstractModule {

    /**
     * Both suppressions are needed for the cast below. Types.newParameterizedType returns a plain
     * reflect Type, TypeLiteral.get then yields a wildcard literal, and narrowing that to the
     * generic literal only compiles as a raw, unchecked cast.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void configure() {
        // The runtime-built type is equivalent to an anonymous TypeLiteral subclass for
        // Function<Integer, SqlType>. Guice matches keys exactly, so an injection point must
        // declare exactly Function<Integer, SqlType> with the FixedLengthStringType annotation. A
        // declaration using MsSqlType or a wildcard bound would not resolve to this binding.
        TypeLiteral<Function<Integer, SqlType>> typeLiteral = (TypeLiteral) TypeLiteral.get(
            Types.newParameterizedType(Function.class, Integer.class, SqlType.class));
        // toInstance registers a single method-reference object that every injection of this key
        // shares. Calling apply(10) on it returns whatever MsSqlTypes.nchar produces for length
        // 10. Evaluators that need a fixed-length string type get the SQL Server type through this
        // key, without naming MsSqlTypes themselves.
        bind(typeLiteral).annotatedWith(FixedLengthStringType.class).toInstance(MsSqlTypes::nchar);
    }

    /**
     * Guice supplies the Injector parameter automatically. Each getInstance call below relies on a
     * binding or just-in-time constructor injection for that class. If a class cannot be
     * constructed that way, the set itself fails to provision. Consumers must request this set
     * with the exact generic signature returned here, or Guice reports a missing binding.
     */
    @Provides
    public Set<IBooleanExpressionEvaluator<?, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>> getBooleanExpressionEvaluators(Injector injector) {
        // ImmutableSet keeps insertion order when iterated, rejects null elements and keeps only
        // the first of any elements that are equal. Of the ten evaluators added, only
        // MsSqlEqExpressionEvaluator comes from the mssql-specific package; the other nine are
        // common ones. An evaluator class left out of this list is simply absent for this dialect.
        // The set is not checked for completeness.
        return ImmutableSet.<IBooleanExpressionEvaluator<?, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>>builder()
            .add(injector.getInstance(AndExpressionEvaluator.class))
            .add(injector.getInstance(MsSqlEqExpressionEvaluator.class))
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
     * Provides the general, non-boolean evaluator set using the same pattern and the same context
     * signature as the boolean set above. The two provider methods build separate sets, so an
     * evaluator class is present in one only if it is listed there. A class listed in both would
     * get two separate getInstance calls, and whether those return the same object depends on that
     * class's own scope.
     */
    @Provides
    public Set<IExpressionEvaluator<?, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>>> getExpressionEvaluators(
            Injector injector) {
        // Forty-one evaluators are added. Eight of them come from the mssql-specific package:
        // AdjustString, CreateRefId, CreateUUID, Date, DateTime, MsSqlDimensionsHash, NullConst
        // and TryParseBool. The rest come from the common package. Swapping in a different dialect
        // means replacing exactly these mssql-specific entries in this list and the equality
        // evaluator in the boolean set. Entries follow roughly alphabetical order, which only
        // affects the set's iteration order. Nothing here imposes a precedence rule on that order.
        return ImmutableSet.<IExpressionEvaluator<?, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression,
                SelectTableSource>>>builder()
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
                    .add(injector.getInstance(CountExpressionEvaluator.class))
                    .add(injector.getInstance(CreateRefIdExpressionEvaluator.class))
                    .add(injector.getInstance(CreateUUIDExpressionEvaluator.class))
                    .add(injector.getInstance(DataTypeKindConstExpressionEvaluator.class))
                    .add(injector.getInstance(DateExpressionEvaluator.class))
                    .add(injector.getInstance(DateTimeConstExpressionEvaluator.class))
                    .add(injector.getInstance(DateTimeExpressionEvaluator.class))
                    .add(injector.getInstance(DateTimePartExpressionEvaluator.class))
                    .add(injector.getInstance(ExtendToTypesExpressionEvaluator.class))
                    .add(injector.getInstance(IntegerConstExpressionEvaluator.class))
                    .add(injector.getInstance(InternalKeyExpressionEvaluator.class))
                    .add(injector.getInstance(ModuloExpressionEvaluator.class))
                    .add(injector.getInstance(MsSqlDimensionsHashExpressionEvaluator.class))
                    .add(injector.getInstance(MultiplyExpressionEvaluator.class))
                    .add(injector.getInstance(NullConstExpressionEvaluator.class))
                    .add(injector.getInstance(NumericConstExpressionEvaluator.class))
                    .add(injector.getInstance(NumericToBoolExpressionEvaluator.class))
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
                    .add(injector.getInstance(UndefinedConstExpressionEvaluator.class))
                .build();
    }

}
