// Stand-in for the unavailable 1C module com._1c.dmf.common (shared utilities); written from this project's callers.
package com._1c.dmf.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Stream helpers. */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** Pairs the elements position by position; the shorter side is padded with null. */
    public static <A, B> Stream<Pair<A, B>> zip(Collection<? extends A> first, Collection<? extends B> second) {
        Iterator<? extends A> firstIterator = first.iterator();
        Iterator<? extends B> secondIterator = second.iterator();
        return IntStream.range(0, Math.max(first.size(), second.size()))
                .mapToObj(i -> Pair.<A, B>pair(firstIterator.hasNext() ? firstIterator.next() : null,
                        secondIterator.hasNext() ? secondIterator.next() : null));
    }
}
