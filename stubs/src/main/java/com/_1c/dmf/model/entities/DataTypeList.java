// Stand-in for the unavailable 1C module com._1c.dmf.model.entities (entities model); written from this project's callers.
package com._1c.dmf.model.entities;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

/** Non-empty set of data types with at most one type per kind, ordered by kind (value class). */
public final class DataTypeList implements Iterable<DataType>, Serializable {
    private static final long serialVersionUID = 1L;
    private final ImmutableList<DataType> types;

    private DataTypeList(ImmutableList<DataType> types) {
        this.types = types;
    }

    public static DataTypeList typeList(DataType... types) { return typeList(Arrays.asList(types)); }

    /** Equal duplicates are merged; two different types of one kind are rejected. */
    public static DataTypeList typeList(Iterable<? extends DataType> types) {
        Map<DataTypeKind, DataType> byKind = new EnumMap<>(DataTypeKind.class);
        for (DataType type : types) {
            DataType old = byKind.put(checkNotNull(type, "type must not be null").getKind(), type);
            checkArgument(old == null || old.equals(type), "types %s and %s have the same kind", old, type);
        }
        checkArgument(!byKind.isEmpty(), "type list must not be empty");
        return new DataTypeList(ImmutableList.copyOf(byKind.values()));
    }

    public int size() { return types.size(); }
    public boolean isSingleType() { return types.size() == 1; }

    public DataType getSingleType() {
        checkState(isSingleType(), "type list %s is not single", this);
        return types.get(0);
    }

    /** The type of the given kind; throws when absent. */
    public DataType getType(DataTypeKind kind) {
        for (DataType type : types) {
            if (type.getKind() == kind)
                return type;
        }
        throw new IllegalArgumentException("type list " + this + " has no type of kind " + kind);
    }

    public boolean hasType(DataTypeKind kind) { return types.stream().anyMatch(t -> t.getKind() == kind); }

    /** True when the kind of every member is among {@code kinds}. */
    public boolean hasOnlyTypes(DataTypeKind... kinds) {
        return types.stream().allMatch(t -> Arrays.asList(kinds).contains(t.getKind()));
    }

    public Stream<DataType> stream() { return types.stream(); }
    @Override
    public Iterator<DataType> iterator() { return types.iterator(); }
    @Override
    public boolean equals(Object o) { return o instanceof DataTypeList && types.equals(((DataTypeList) o).types); }
    @Override
    public int hashCode() { return types.hashCode(); }
    @Override
    public String toString() { return types.toString(); }
}
