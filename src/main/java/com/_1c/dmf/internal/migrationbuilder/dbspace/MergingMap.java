package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.common.StreamUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Коллекция для хранения сведений о слиянии объектов. Хранит пары слияния и позволяет искать парный объект
 * в обоих направлениях - как от исходного к целевому, так и наоборот.
 *
 * @param <T>   тип слившихся объектов,
 * @param <P>   тип пары.
 * @see MergePair
 */
public class MergingMap<T, P extends MergePair<T>> {

    private final ImmutableSet<P> mergingMap;

    private final ImmutableBiMap<T, T> canBeMergedMap;

    /**
     * Возвращает {@code Collector}, собирающий {@link MergingMap} из потока пар.
     * @param <T> тип слившихся объектов,
     * @param <P> тип пары.
     * @return {@code MergingMap}
     */
    public static <T, P extends MergePair<T>>
    Collector<P, ?, MergingMap<T, P>> toMergingMap() {
        // The collector is UNORDERED, so a parallel stream may combine partial builders in any
        // order. ImmutableSet.Builder drops duplicate pairs.
        return Collector.<P, ImmutableSet.Builder<P>, MergingMap<T, P>>of(
                ImmutableSet.Builder::new,
                ImmutableSet.Builder::add,
                (left, right) -> {
                    // right.build() takes a snapshot of the right builder, so its pairs can be
                    // appended to the left one.
                    left.addAll(right.build());
                    return left;
                },
                builder -> new MergingMap<>(builder.build()),
                Collector.Characteristics.UNORDERED
        );
    }

    private MergingMap(ImmutableSet<P> mergingMap) {
        Preconditions.checkNotNull(mergingMap, "mergingMap must not be null");
        this.mergingMap = mergingMap;
        // Collectors.toMap throws IllegalStateException when two pairs share a source object.
        // ImmutableBiMap.copyOf throws IllegalArgumentException when two pairs share a target. As
        // a result, every object has at most one partner in each direction.
        this.canBeMergedMap = ImmutableBiMap.copyOf(
                mergingMap.stream()
                        .collect(Collectors.toMap(
                                MergePair::getFromSource,
                                MergePair::getFromTarget
                        ))
        );
    }

    /**
     * Возвращает набор пар слияния.
     * @return пары для слияния.
     */
    public ImmutableSet<P> getMergingPairs() {
        return mergingMap;
    }

    /**
     * Проверяет отсутствие пар слияния.
     *
     * @return 'true', если слияние пустое (ничего не сливается) и 'false', если слияние не пустое.
     */
    public boolean isEmpty() {
        return mergingMap.isEmpty();
    }

    /**
     * Возвращает объект, с которым сливается переданный. Для объекта из исходного набора вернется
     * соответствующий ему объект из целевого набора, иначе - наоборот.
     *
     * @param dbObject объект, слившийся с каким-либо объектом.
     * @return слившийся объект, 'null', если ничего не сливалось.
     */
    public T mergedWith(T dbObject) {
        // Tries the forward map first, then the inverse view. It returns null when the object is
        // in no pair. If an object is both a source and a target, the forward mapping wins.
        return canBeMergedMap.containsKey(dbObject)
                ? canBeMergedMap.get(dbObject)
                : canBeMergedMap.inverse().get(dbObject);
    }

    /**
     * Проверяет присутствие dbObject в слиянии.
     *
     * @param dbObject проверяемый объект.
     * @return true, если переданный объект участвует в слиянии - находится в паре.
     */
    public boolean canBeMerged(T dbObject) {
        return canBeMergedMap.containsKey(dbObject) || canBeMergedMap.containsValue(dbObject);
    }

    /**
     * Проверяет, являются ли коллекции попарно слитыми между собой, то есть каждый объект исходной коллекции
     * слит с объектом на той же позиции в целевой коллекции.
     *
     * @param sourceObjects исходная коллекция.
     * @param targetObjects целевая коллекция.
     * @return слиты ли коллекции между собой.
     */
    public boolean areCollectionsMerged(Collection<T> sourceObjects, Collection<T> targetObjects) {
        // Each target is mapped back through mergedWith and compared with the source at the same
        // position, and a null source element never matches. Example: with pairs a-a2 and b-b2,
        // sources [a, b] and targets [a2, b2] give true, while targets [b2, a2] give false.
        return StreamUtils.zip(sourceObjects, targetObjects)
                .allMatch(objectsPair -> objectsPair.getFirst() != null && objectsPair.getFirst().equals(mergedWith(objectsPair.getSecond())));
    }

    /**
     * Определяет, слиты ли две коллекции между собой без учета порядка элементов.
     *
     * @param sourceObjects исходная коллекция.
     * @param targetObjects целевая коллекция.
     * @return слиты ли две коллекции между собой.
     */
    public boolean areCollectionsMergedInAnyOrder(Collection<T> sourceObjects, Collection<T> targetObjects) {
        // Source objects with no partner map to null and are dropped before containsAll. Example:
        // with pairs a-a2 and b-b2, sources [a, b] and targets [b2, a2] give true.
        return sourceObjects.size() == targetObjects.size()
                && sourceObjects.stream()
                .map(this::mergedWith)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet()).containsAll(targetObjects);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MergingMap)) {
            return false;
        }
        MergingMap<?, ?> that = (MergingMap<?, ?>) o;
        return mergingMap != null
                ? mergingMap.equals(that.mergingMap)
                : that.mergingMap == null;
    }

    @Override
    public int hashCode() {
        return mergingMap != null ? mergingMap.hashCode() : 0;
    }

}
