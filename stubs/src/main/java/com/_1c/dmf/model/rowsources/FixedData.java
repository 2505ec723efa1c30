// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import static com.google.common.base.Preconditions.checkArgument;

import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.expressions.ConstExpression;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import java.util.List;
import java.util.Map;

/** Constant rows; each row holds one value per column, in column order. */
public final class FixedData extends RowSourceWithColumns {
    private final ImmutableMap<String, DataTypeList> columns;
    private final List<ConstExpression[]> data;

    FixedData(Map<String, DataTypeList> columns, List<ConstExpression[]> data) {
        checkArgument(!columns.isEmpty(), "columns must not be empty");
        this.columns = ImmutableMap.copyOf(columns);
        ImmutableList.Builder<ConstExpression[]> rows = ImmutableList.builder();
        for (ConstExpression[] row : data) {
            checkArgument(row.length == columns.size(), "row has %s values, expected %s", row.length, columns.size());
            rows.add(row.clone());
        }
        this.data = rows.build();
    }

    public List<ConstExpression[]> getData() { return data; }
    @Override
    public List<String> getColumns() { return columns.keySet().asList(); }

    @Override
    public DataTypeList getColumnTypes(String column) {
        DataTypeList types = columns.get(column);
        checkArgument(types != null, "no column %s in %s", column, this);
        return types;
    }

    /** True when some row holds a nullable value in the column. */
    @Override
    public boolean isNullable(String column) {
        int i = getColumns().indexOf(column);
        checkArgument(i >= 0, "no column %s in %s", column, this);
        return data.stream().anyMatch(row -> row[i].isNullable());
    }

    @Override
    public String toString() { return "FixedData" + columns.keySet() + "[" + data.size() + " rows]"; }
}
