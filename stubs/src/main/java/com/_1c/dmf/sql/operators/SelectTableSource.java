// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlNode;
import com._1c.dmf.sql.TableSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/** A sub-select used as a table source. */
public final class SelectTableSource extends TableSource implements SqlNode {

    private final SelectOperator select;

    SelectTableSource(SelectOperator select) {
        this.select = Preconditions.checkNotNull(select, "select must not be null");
    }

    public SelectOperator getSelect() {
        return select;
    }

    @Override
    public List<Object> children() {
        return ImmutableList.of(select);
    }

    @Override
    public Object withChildren(List<Object> children) {
        return new SelectTableSource((SelectOperator) children.get(0));
    }

    @Override
    public String toString() {
        return "(" + select + ")";
    }
}
