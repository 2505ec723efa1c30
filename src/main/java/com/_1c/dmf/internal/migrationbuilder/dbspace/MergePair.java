/*
 * Holds two merged objects, one from the source placement and one from the target. Both are
 * checked for null in the constructor and never change afterwards. Because of this, equals,
 * hashCode and toString can call them without null guards.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com.google.common.base.Preconditions;

/**
 * Слиянию могут подлежать объекты реляционной базы данных, например, таблицы, колонки, индексы...
 *
 * @param <T> тип объекта, подлежащий слиянию.
 */
public class MergePair<T> {

    private final T fromSource;
    private final T fromTarget;

    public MergePair(T fromSource, T fromTarget) {
        // Guava's checkNotNull throws NullPointerException with the given message. A null
        // fromSource is rejected before fromTarget is checked.
        Preconditions.checkNotNull(fromSource, "fromSource must not be null");
        Preconditions.checkNotNull(fromTarget, "fromTarget must not be null");
        this.fromSource = fromSource;
        this.fromTarget = fromTarget;
    }

    public T getFromSource() {
        return fromSource;
    }

    public T getFromTarget() {
        return fromTarget;
    }

    @Override
    public String toString() {
        return fromSource + " - " + fromTarget;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MergePair)) {
            return false;
        }
        MergePair<?> mergePair = (MergePair<?>) o;
        if (!fromSource.equals(mergePair.fromSource)) {
            return false;
        }
        return fromTarget.equals(mergePair.fromTarget);
    }

    @Override
    public int hashCode() {
        // The hash is 31 * hash(source) + hash(target), so order matters: hashes 2 and 5 give 67,
        // while swapped they give 157.
        int result = fromSource.hashCode();
        result = 31 * result + fromTarget.hashCode();
        return result;
    }

}
