/*
 * Pairs a result with the set of tables that contributed to it, and offers stream collectors that
 * build both while mapping a stream of tables. Each collector starts from an empty HashSet and a
 * fresh collection from the supplier. Parallel partial results are merged by adding the second
 * one's tables and items into the first.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

public class WithUsedDbTables<T> {

    public static <T, C extends Collection<T>>
    Collector<IDbTable, WithUsedDbTables<C>, WithUsedDbTables<C>>
    toWithUsedDbTablesFlat(Supplier<C> collectionSupplier, Function<IDbTable, Stream<T>> mapper) {
        // A table is recorded only if its mapped stream yields something; if table A maps to two
        // items and table B to none, the result holds two items and the used set holds only A.
        return collector(
            collectionSupplier,
            (a, t) -> mapper.apply(t).forEach(mapped -> {
                a.result.add(mapped);
                a.usedTables.add(t);
            })
        );
    }

    public static <T, C extends Collection<T>>
    Collector<IDbTable, WithUsedDbTables<C>, WithUsedDbTables<C>>
    toWithUsedDbTables(Supplier<C> collectionSupplier, Function<IDbTable, T> mapper) {
        return collector(
            collectionSupplier,
            (a, t) -> {
                // Here every table is recorded, even when the mapper's value adds nothing new to
                // the collection.
                a.usedTables.add(t);
                a.result.add(mapper.apply(t));
            }
        );
    }

    private static <T, C extends Collection<T>>
    Collector<IDbTable, WithUsedDbTables<C>, WithUsedDbTables<C>>
    collector(Supplier<C> supplier, BiConsumer<WithUsedDbTables<C>, IDbTable> accumulator) {
        return Collector.of(
            () -> new WithUsedDbTables<>(Sets.newHashSet(), supplier.get()),
            accumulator,
            (t1, t2) -> {
                t1.usedTables.addAll(t2.usedTables);
                t1.result.addAll(t2.result);

                return t1;
            }
        );
    }

    private final Set<IDbTable> usedTables;
    private final T result;

    public WithUsedDbTables(Set<IDbTable> usedTables, T result) {
        Preconditions.checkNotNull(usedTables, "usedTables must not be null");
        Preconditions.checkNotNull(result, "result must not be null");

        // Stored as given, not copied, so the getters expose the same mutable objects.
        this.usedTables = usedTables;
        this.result = result;
    }

    public Set<IDbTable> getUsedTables() {
        return usedTables;
    }

    public T getResult() {
        return result;
    }

}
