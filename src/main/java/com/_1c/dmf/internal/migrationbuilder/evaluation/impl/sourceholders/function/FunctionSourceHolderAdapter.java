/*
 * Adapts an SQL source holder so it can serve as a function source holder. Each column or
 * separator requested through createFromRow or getSourceSeparator becomes an SQL expression with a
 * generated alias in columnIdMap. The returned function reads that alias from a row and converts
 * the raw value with the constant generator's reader for the column kind. createSource then builds
 * a SELECT of every registered expression under its alias, taken from the SQL holder's table
 * source, with parameters from the supplier. Readers must therefore be created before
 * createSource, because expressions registered afterwards are not in a source already built.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.function;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.evaluation.DataTypeColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISqlSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SubSourceResult;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.Source;
import com._1c.dmf.source.Sources;
import com._1c.dmf.source.SqlSource;
import com._1c.dmf.source.columns.Columns;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.SqlOperators;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Реализация {@link IFunctionSourceHolder} созданная как согласование реализаций {@link ISqlSourceHolder} и
 * {@link ISqlConstantGenerator}
 * 
 */
public class FunctionSourceHolderAdapter implements IFunctionSourceHolder {
    // prefix для названий колонок, генерируемых с помощью этого холдера
    private static final String COLUMN_PREFIX = "__col"; //$NON-NLS-1$
    // связь генерируемых колонок с их выражениями
    private final Map<SqlExpression, SqlIdentifier> columnIdMap = Maps.newHashMap();

    private final ISqlConstantGenerator constantGenerator;
    private final ISqlSourceHolder sqlSourceHolder;
    /**
     * Called only when createSource runs, so it reflects the parameters available at that moment.
     */
    private final Supplier<List<SqlSource.ParamInfo>> paramsSupplier;
    /**
     * Counts the aliases handed out; the first alias is numbered 1.
     */
    private AtomicInteger columnCounter = new AtomicInteger(0);

    /**
     * Constructor.
     * 
     * @param constantGenerator генератор констант для SQL
     * @param sqlSourceHolder Sql-реализация IFunctionSourceHolder для адаптации
     * @param paramsSupplier Supplier сгенерированных констант SELECT'а
     */
    public FunctionSourceHolderAdapter(ISqlConstantGenerator constantGenerator,
            ISqlSourceHolder sqlSourceHolder,
            Supplier<List<SqlSource.ParamInfo>> paramsSupplier) {
        Preconditions.checkNotNull(constantGenerator, "constantGenerator must not be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(sqlSourceHolder, "sqlSourceHolder must not be null"); //$NON-NLS-1$
        Preconditions.checkNotNull(paramsSupplier, "paramsSupplier must not be null"); //$NON-NLS-1$

        this.constantGenerator = constantGenerator;
        this.sqlSourceHolder = sqlSourceHolder;
        this.paramsSupplier = paramsSupplier;
    }

    @Override
    public Source createSource() {
        // The select items follow the hash map's iteration order, not the order in which columns
        // were requested.
        return Sources.sqlSource(
                SqlOperators.select(this.columnIdMap.entrySet().stream()
                        .map(entry -> SqlOperators.assign(entry.getValue(), entry.getKey()))
                        .collect(Collectors.toList()),
                        SqlOperators.from(this.sqlSourceHolder.createTableSource())),
                this.paramsSupplier.get());
    }

    @Override
    public boolean isOwnerOf(RowSource rowSource) {
        // Ownership is decided entirely by the SQL holder.
        return this.sqlSourceHolder.isOwnerOf(rowSource);
    }

    @Override
    public <T extends DataTypeColumnInfo> Function<IRow, Object> createFromRow(RowSource rowSource, T info) {
        // The SQL holder yields the column expression for the row source, which is registered and
        // wrapped in a reader of the SQL value type for the info's kind.
        return columnFunction(this.sqlSourceHolder.createFromRow(rowSource, info), info.getDataTypeColumnKind());
    }

    @Override
    public SubSourceResult<Function<IRow, Object>, Function<IRow, IRowSet>> createSubSource(RowSource rowSource,
            Map<String, Expression> expressions) {
        // результат имеет структуру (Row, RowSet)
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SeparatorColumnInfo> getSeparatorList() {
        return this.sqlSourceHolder.getSeparatorList();
    }

    @Override
    public Function<IRow, Object> getSourceSeparator(DataTypeColumnKind columnKind, UUID separatorId) {
        // A separator expression gets an alias in the same way as any other column.
        return columnFunction(this.sqlSourceHolder.getSourceSeparator(columnKind, separatorId), columnKind);
    }

    /**
     * Создает функцию получения колонки результата.
     * 
     * @param columnExpression выражение колонки
     * @param columnKind вид колонки
     * @return функцию получения значения колонки
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Function<IRow, Object> columnFunction(SqlExpression columnExpression, DataTypeColumnKind columnKind) {
        // Registers the expression, or reuses its existing alias, before the reader is built.
        SqlIdentifier sqlColumnName = getSqlColumnName(columnExpression);
        // The Java type the SQL column is read as depends only on the column kind.
        Class<?> sqlValueType = this.constantGenerator.sqlValueType(columnKind);

        // The returned function first reads the aliased column with that type and then passes the
        // value through the kind's constant reader. The read lambda captures only the alias and
        // the type, and it is serializable.
        return Functions.compose(
                // читаем колонку
                (Function<IRow, Object> & Serializable) row -> row.getObject(
                        Columns.sqlColumn(sqlColumnName, sqlValueType)),
                // выполняем преобразование считанных значений
                this.constantGenerator.constantReader(columnKind));
    }

    /**
     * По выражению возвращает идентификатор колонки.
     * 
     * @param expression выражение колонки
     * @return идентификатор колонки результата
     */
    private SqlIdentifier getSqlColumnName(SqlExpression expression) {
        // Equal expressions share one alias, so requesting the same expression twice adds a single
        // select item. With an empty map, the first expression gets __col1, the next new one
        // __col2, and so on.
        if (!this.columnIdMap.containsKey(expression)) {
            this.columnIdMap.put(expression, SqlIdentifier.name(COLUMN_PREFIX + this.columnCounter.incrementAndGet()));
        }

        return this.columnIdMap.get(expression);
    }
}
