// Stand-in for the unavailable 1C module com._1c.dmf.common (shared utilities); written from this project's callers.
package com._1c.dmf.common.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/** A node of a dependency graph; its children are read from the iterator only when first asked for. */
public final class GraphNode<T> {
    private final T value;
    private Iterator<GraphNode<T>> childrenIterator;
    private List<GraphNode<T>> children;

    private GraphNode(T value, Iterator<GraphNode<T>> childrenIterator) {
        this.value = Preconditions.checkNotNull(value);
        this.childrenIterator = Preconditions.checkNotNull(childrenIterator);
    }

    public static <T> GraphNode<T> graphNode(T value, Iterator<GraphNode<T>> children) {
        return new GraphNode<>(value, children);
    }

    public T getValue() {
        return value;
    }

    /** The nodes this node depends on. */
    public List<GraphNode<T>> getChildren() {
        if (children == null) {
            List<GraphNode<T>> read = new ArrayList<>();
            childrenIterator.forEachRemaining(read::add);
            children = ImmutableList.copyOf(read);
            childrenIterator = null;
        }
        return children;
    }

    @Override
    public String toString() {
        return "GraphNode(" + value + ")";
    }
}
