// Stand-in for the unavailable 1C module com._1c.dmf.common (shared utilities); written from this project's callers.
package com._1c.dmf.common.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Graph algorithms. */
public final class Algorithms {

    private Algorithms() {
    }

    /**
     * Orders the values of the graph so that each value comes after the values of all its children; each value is
     * listed once. A cycle is rejected with {@link IllegalArgumentException}.
     */
    public static <T> List<T> topologicalSort(Collection<? extends GraphNode<T>> roots) {
        Set<T> done = new LinkedHashSet<>();
        Set<T> inProgress = new HashSet<>();
        for (GraphNode<T> root : roots) {
            visit(root, done, inProgress);
        }
        return new ArrayList<>(done);
    }

    private static <T> void visit(GraphNode<T> node, Set<T> done, Set<T> inProgress) {
        T value = node.getValue();
        if (done.contains(value)) {
            return;
        }
        if (!inProgress.add(value)) {
            throw new IllegalArgumentException("Graph contains a cycle through " + value);
        }
        for (GraphNode<T> child : node.getChildren()) {
            visit(child, done, inProgress);
        }
        inProgress.remove(value);
        done.add(value);
    }
}
