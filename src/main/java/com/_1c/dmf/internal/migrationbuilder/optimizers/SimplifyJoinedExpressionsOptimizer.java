/*
 * For each transfer that has an SQL row source, walks down the left side of its join tree and
 * reads the equalities in each inner join's ON condition, including equalities nested under AND.
 * An equality counts when one side refers only to the leftmost base table of that join and the
 * other side does not. In that case the other side is mapped to the leftmost-table side. Each
 * column expression of the transfer is then rebuilt with those mapped subexpressions substituted,
 * and every other part is cloned. The map is built anew for each transfer, so substitutions never
 * cross transfers.
 */
package com._1c.dmf.internal.migrationbuilder.optimizers;

import com._1c.dmf.internal.migrationbuilder.IDbSpaceOptimizer;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialCloneSqlVisitor;
import com._1c.dmf.internal.migrationbuilder.specialsql.SpecialSqlAggregator;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.AndSqlExpression;
import com._1c.dmf.sql.expressions.EqSqlExpression;
import com._1c.dmf.sql.operators.JoinedTable;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nullable;

public class SimplifyJoinedExpressionsOptimizer implements IDbSpaceOptimizer {
    @Override
    public void optimize(IDbSpace dbSpace) {

        for (IDbTransfer dbTransfer : dbSpace.getTransfers()) {
            if (dbTransfer.hasSqlRowSource()) {
                // Keys are SqlExpression objects, so matching a subexpression during replacement
                // relies on their equals and hashCode.
                Map<SqlExpression, SqlExpression> equivalentExpressions = Maps.newHashMap();

                // search all join conditions
                findEquivalentExpression(dbTransfer.getSqlRowSource(), equivalentExpressions);

                // With no equalities found the column expressions are left untouched rather than
                // cloned. Example: for A INNER JOIN B ON B.id = A.id, the map holds B.id to A.id,
                // so a column expression B.id becomes A.id.
                if (!equivalentExpressions.isEmpty()) {
                    // replace joined expressions
                    Replacer replacer = new Replacer(equivalentExpressions);
                    // Columns without an SQL expression are skipped, since there is nothing to
                    // rewrite.
                    dbTransfer.getColumns().stream().filter(dbTransfer::hasSqlExpression)
                        .forEach(column -> dbTransfer.setColumnExpression(column,
                            replacer.visit(dbTransfer.getColumnExpression(column))));
                }
            }
        }
    }

    /**
     * Walk the left side of the row source tree and collect equivalent expressions from the inner join conditions (recursively).
     * Return first (leftmost) table in tree, or null if there is none
     */
    private DbTableReference findEquivalentExpression(TableSource tableSource,
                                                              Map<SqlExpression, SqlExpression> equivalentExpressions) {
        // Only the left source is descended and right sources are never examined. A plain table at
        // the top, or any other non-join source, yields null.
        if (tableSource instanceof JoinedTable) {
            JoinedTable joinedTable = (JoinedTable) tableSource;
            // The recursion runs before this join's condition is read, so deeper joins record
            // their pairs first, and a later put for the same key from an outer join overwrites
            // them.
            DbTableReference dbTableReference = joinedTable.getLeftSource() instanceof DbTableReference ? (DbTableReference) joinedTable.getLeftSource():
                    findEquivalentExpression(joinedTable.getLeftSource(), equivalentExpressions);
            // Non-inner joins contribute no pairs, but joins below them on the left side were
            // already visited and still contribute.
            if (dbTableReference != null && joinedTable.getJoinType() == JoinedTable.JoinType.INNER) {
                findEquivalentExpression(joinedTable.getJoinCondition(), new OnlyTableChecker(dbTableReference), equivalentExpressions);
            }
            return dbTableReference;
        }
        return null;
    }

    private void findEquivalentExpression(SqlExpression sqlExpression, OnlyTableChecker onlyTableChecker,
                                                Map<SqlExpression, SqlExpression> equivalentExpressions) {
        // Pairs are oriented so that the value is always the side bound to the leftmost table. If
        // both sides or neither side refer only to it, the equality is ignored.
        if (sqlExpression instanceof EqSqlExpression) {
            SqlExpression left = ((EqSqlExpression) sqlExpression).getLeft();
            SqlExpression right = ((EqSqlExpression) sqlExpression).getRight();
            boolean isLeftSourceTransfer = onlyTableChecker.visit(left).booleanValue();
            boolean isRightSourceTransfer = onlyTableChecker.visit(right).booleanValue();
            // correct only if one expression are from this table reference and another expression isn't
            if (isLeftSourceTransfer && !isRightSourceTransfer) {
                equivalentExpressions.put(right, left);
            } else if (!isLeftSourceTransfer && isRightSourceTransfer) {
                equivalentExpressions.put(left, right);
            }
        } else if (sqlExpression instanceof AndSqlExpression) {
            AndSqlExpression andSqlExpression = (AndSqlExpression) sqlExpression;
            findEquivalentExpression(andSqlExpression.getLeft(), onlyTableChecker, equivalentExpressions);
            findEquivalentExpression(andSqlExpression.getRight(), onlyTableChecker, equivalentExpressions);
        }
    }

    /**
     * Folds a Boolean over an expression, starting from true and combining with AND. The result is
     * true only if every DbTableReference reached equals the checked table.
     */
    private static class OnlyTableChecker extends SpecialSqlAggregator<Boolean> {
        private final DbTableReference checkedTable;

        OnlyTableChecker(DbTableReference checkedTable) {
            super(true, (left, right) -> left && right);
            this.checkedTable = checkedTable;
        }

        @Override
        public Boolean visit(@Nullable TableSource tableSource) {
            // A table reference is compared directly instead of being descended into.
            if (tableSource instanceof DbTableReference) {
                return checkedTable.equals(tableSource);
            } else {
                return super.visit(tableSource);
            }
        }

    }

    /**
     * Clones an expression tree, but a subtree that is a key of the replacement map is swapped for
     * its mapped value as is, without cloning. The same value instance can therefore appear in
     * several rewritten column expressions.
     */
    private static class Replacer extends SpecialCloneSqlVisitor {
        final Map<SqlExpression, SqlExpression> replacementMap;

        Replacer(Map<SqlExpression, SqlExpression> replacementMap) {
            this.replacementMap = replacementMap;
        }

        @Override
        public SqlExpression visit(@Nullable SqlExpression sqlExpression) {
            if (replacementMap.containsKey(sqlExpression)) {
                return replacementMap.get(sqlExpression);
            } else {
                return super.visit(sqlExpression);
            }
        }

        @Override
        public TableSource visit(@Nullable TableSource tableSource) {
            // Table references are kept as the same objects rather than copied, so rewritten
            // expressions still point at the row source's own references.
            if (tableSource instanceof DbTableReference) {
                return tableSource;
            } else {
                return super.visit(tableSource);
            }
        }

    }
}
