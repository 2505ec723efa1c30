/*
 * Turns a reference to an entity attribute into a column read from the row of the referenced
 * entity, leaving the lookup to the evaluation context.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.sql.common;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.evaluation.AttributeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContext;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.IExpressionEvaluator;
import com._1c.dmf.model.expressions.AttributeExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.operators.SelectTableSource;

public class AttributeExpressionEvaluator
        implements IExpressionEvaluator<AttributeExpression, SqlExpression, IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource>> {

    @Override
    public Class<AttributeExpression> evaluableType() {
        return AttributeExpression.class;
    }

    @Override
    public SqlExpression evaluate(DataTypeColumnKind part, AttributeExpression expression,
            IEvaluationContext<SqlExpression, SqlExpression, SelectTableSource> context) {
        // The part passed in selects which column of the attribute is read, and the entity
        // reference tells the context which row source to use.
        return context.createFromRow(expression.getEntityReference(),
                AttributeColumnInfo.attributeColumn(expression.getAttribute(), part));
    }

}
