/*
 * Wraps a SQL source holder and adds a LEFT join on demand when a column is requested from an
 * entity reached through a reference point. The first request for a given EntityReferenceByPoint
 * creates a FromEntityReference for its entity and records it in referenceMap. It also replaces
 * baseSourceHolder with a joined holder built by the factory, and later requests reuse that join.
 * Every other call goes to the current baseSourceHolder, so createTableSource includes only the
 * joins added by earlier createFromRow calls and should be called after the column expressions are
 * made.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.sql;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.rowsources.EntityReferenceByPoint;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.JoinedTable;
import com._1c.dmf.sql.operators.SelectTableSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReferenceSourceHolderAdapter implements ISqlSourceHolder {

    private final IChangesModelMapping mapping;
    private final ISourceHolderFactory sourceHolderFactory;
    /**
     * Maps each reference point to the entity row source joined for it, matched by equals and
     * hashCode, so a point is joined only once.
     */
    private final Map<EntityReferenceByPoint, FromEntityReference> referenceMap = Maps.newHashMap();
    private final IEvaluationContextFactory contextFactory;
    /**
     * Not final: it is replaced by a larger joined holder each time a new reference point is first
     * seen.
     */
    private ISqlSourceHolder baseSourceHolder;

    public ReferenceSourceHolderAdapter(ISqlSourceHolder baseSourceHolder, IChangesModelMapping mapping,
        ISourceHolderFactory sourceHolderFactory, IEvaluationContextFactory contextFactory)
    {
        Preconditions.checkNotNull(baseSourceHolder, "baseSourceHolder must not be null");
        Preconditions.checkNotNull(mapping, "mapping must not be null");
        Preconditions.checkNotNull(sourceHolderFactory, "sourceHolderFactory must not be null");
        Preconditions.checkNotNull(contextFactory, "contextFactory must not be null");

        this.mapping = mapping;
        this.sourceHolderFactory = sourceHolderFactory;
        this.baseSourceHolder = baseSourceHolder;
        this.contextFactory = contextFactory;
    }

    @Override
    public boolean isOwnerOf(RowSource rowSource) {
        return baseSourceHolder.isOwnerOf(rowSource);
    }

    @Override
    public TableSource createTableSource() {
        return baseSourceHolder.createTableSource();
    }

    @Override
    public <T extends DataTypeColumnInfo> SqlExpression createFromRow(RowSource rowSource, T info) {
        if (rowSource instanceof EntityReferenceByPoint) {
            EntityReferenceByPoint byPoint = (EntityReferenceByPoint) rowSource;
            // Only the first request for a point adds a join; repeated requests for an equal point
            // share the same joined table.
            if (!referenceMap.containsKey(byPoint)) {
                FromEntityReference fromEntityReference = RowSources.fromEntity(byPoint.getEntity());
                referenceMap.put(byPoint, fromEntityReference);
                // The current holder becomes the left side, so its rows stay even when the
                // reference matches no entity row. The condition equates the point's reference
                // expression with the entity's self-reference attribute.
                baseSourceHolder = sourceHolderFactory.createSqlJoinedSources(
                    JoinedTable.JoinType.LEFT, baseSourceHolder,
                    sourceHolderFactory.createFromEntityReference(
                        fromEntityReference, mapping),
                    Expressions.eq(byPoint.getReferenceExpression(),
                        Expressions.attribute(fromEntityReference, fromEntityReference.getEntity().getRefSelf())),
                    mapping);
            }

            // The column is requested from the joined entity reference, not from the point itself,
            // because that is the row source that was added to the join.
            return baseSourceHolder.createFromRow(referenceMap.get(byPoint), info);
        }

        return baseSourceHolder.createFromRow(rowSource, info);
    }

    @Override
    public SubSourceResult<SqlExpression, SelectTableSource> createSubSource(RowSource rowSource,
        Map<String, Expression> expressions)
    {
        return baseSourceHolder.createSubSource(rowSource, expressions);
    }

    @Override
    public List<SeparatorColumnInfo> getSeparatorList() {
        return baseSourceHolder.getSeparatorList();
    }

    @Override
    public SqlExpression getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
        return baseSourceHolder.getSourceSeparator(columnKind, separatorId);
    }

}
