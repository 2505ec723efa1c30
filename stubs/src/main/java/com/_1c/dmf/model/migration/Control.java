// Stand-in for the unavailable 1C module com._1c.dmf.model.migration (migration model); written from this project's callers.
package com._1c.dmf.model.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import com._1c.dmf.model.ControlStaticInfo;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.Source;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

/** A set of data controls. */
public final class Control {
    private final Set<ControlItem> controlItems;

    private Control(Set<ControlItem> controlItems) {
        this.controlItems = ImmutableSet.copyOf(controlItems);
    }

    public static Control control(Set<ControlItem> controlItems) {
        return new Control(controlItems);
    }

    public Set<ControlItem> getControlItems() {
        return controlItems;
    }

    @Override
    public String toString() {
        return "Control" + controlItems;
    }

    /** One control: its code, the rows it reports and the functions of their columns. Identity equality. */
    public static final class ControlItem {
        private final ControlStaticInfo controlCode;
        private final List<Function<IRow, Object>> controlColumns;
        private final Source<?> controlSource;

        private ControlItem(ControlStaticInfo controlCode, List<Function<IRow, Object>> controlColumns,
                Source<?> controlSource) {
            this.controlCode = checkNotNull(controlCode, "controlCode must not be null");
            this.controlColumns = ImmutableList.copyOf(controlColumns);
            this.controlSource = checkNotNull(controlSource, "controlSource must not be null");
        }

        public static ControlItem controlItem(ControlStaticInfo controlCode,
                List<Function<IRow, Object>> controlColumns, Source<?> controlSource) {
            return new ControlItem(controlCode, controlColumns, controlSource);
        }

        @Override
        public String toString() {
            return "ControlItem{code=" + controlCode + ", " + controlColumns.size() + " columns, source="
                    + controlSource + "}";
        }
    }
}
