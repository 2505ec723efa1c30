// Stand-in for the unavailable 1C module com._1c.dmf.model.rowsources (row sources); written from this project's callers.
package com._1c.dmf.model.rowsources;

import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.BooleanExpression;
import com._1c.dmf.model.expressions.ConstExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.query.Query;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Factories of row sources. */
public final class RowSources {
    private RowSources() {
    }

    /** A new alias over the rows of {@code entity}. */
    public static FromEntityReference fromEntity(Entity entity) { return new FromEntityReference(entity); }

    /** The row of {@code entity} that {@code referenceExpression} refers to. */
    public static EntityReferenceByPoint reference(Expression referenceExpression, Entity entity) {
        return new EntityReferenceByPoint(referenceExpression, entity);
    }

    public static QueryRowSource fromQuery(Query query) { return new QueryRowSource(query); }

    public static JoinRowSource join(JoinRowSource.JoinType joinType, RowSource left, RowSource right,
            BooleanExpression condition) {
        return new JoinRowSource(joinType, left, right, condition);
    }

    public static MultiRowSource multi(RowSource... rowSources) {
        return new MultiRowSource(ImmutableList.copyOf(rowSources));
    }

    public static DisableSeparators disableSeparators(RowSource rowSource, Set<UUID> disabledSeparatorIds) {
        return new DisableSeparators(rowSource, ImmutableSet.copyOf(disabledSeparatorIds));
    }

    /** Constant rows; {@code columns} in column order (e.g. a LinkedHashMap), each row aligned with them. */
    public static FixedData fixedData(Map<String, DataTypeList> columns, List<ConstExpression[]> rows) {
        return new FixedData(columns, rows);
    }

    public static NamedRowSourceDefinition named(String name, RowSourceWithColumns rowSource) {
        return new NamedRowSourceDefinition(name, rowSource);
    }

    public static NamedRowSourceReference namedReference(NamedRowSourceDefinition definition) {
        return new NamedRowSourceReference(definition);
    }
}
