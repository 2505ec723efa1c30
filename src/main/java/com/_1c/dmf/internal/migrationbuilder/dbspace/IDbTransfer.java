package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.internal.migrationbuilder.specialsql.DbTableReference;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.Source;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Интерфейс, описывающий перенос данных - заполнение целевой таблицы строками, считанными из источника данных.
 *
 */
public interface IDbTransfer {

    /**
     * Получение целевой таблицы в реляционной БД.
     *
     * @return таблица.
     */
    IDbTable getTargetTable();

    /**
     * Является ли перенос перестроением своей же таблицы.
     *
     * @return {@code true} или {@code false}.
     * @see IDbTransfer#getUpdateTableReference()
     */
    boolean isIntraTable();

    /**
     * Ссылка на обновляемую таблицу.
     *
     * @return ссылка на таблицу или {@code null}.
     */
    @Nullable DbTableReference getUpdateTableReference();

    /**
     * Источник строк, заполняющих целевую таблицу.
     *
     * @return источник данных или {@code null}.
     */
    @Nullable Source getRowSource();

    /**
     * Задан ли источник строк переноса в виде {@code SQL}.
     *
     * @return да или нет.
     */
    boolean hasSqlRowSource();

    /**
     * Возвращает {@code SQL}-источник строк переноса.
     *
     * @return {@code SQL}-источник строк.
     */
    TableSource getSqlRowSource();

    /**
     * Задает {@code Java}-источник строк переноса.
     *
     * @param rowSource источник строк.
     */
    void setRowSource(Source rowSource);

    /**
     * Задает {@code SQL}-источник строк переноса.
     *
     * @param sqlRowSource {@code SQL}-источник строк.
     */
    void setSqlRowSource(TableSource sqlRowSource);

    /**
     * Возвращает множество колонок, которые добавлены в перенос и которые будут заполнены данными.
     *
     * @return множество целевых колонок для заполнения.
     */
    Set<IDbColumn> getColumns();

    /**
     * Есть ли какая-либо фильтрация на перенесенных данных.
     *
     * @return 'да' или 'нет'.
     */
    boolean isFiltered();

    /**
     * Проверяет, задан ли фильтр переноса в виде {@code SQL}-выражения.
     *
     * @return 'да' или 'нет'.
     */
    boolean hasFilterSqlExpression();

    /**
     * Возвращает фильтр строк переноса.
     *
     * @return фильтр.
     */
    @Nullable Predicate<IRow> getFilter();

    /**
     * Устанавливает фильтр для переноса.
     *
     * @param filter фильтр, устанавливаемый для переноса.
     */
    void setFilter(Predicate<IRow> filter);

    /**
     * Возвращает фильтр переноса в виде {@code SQL}-выражения.
     *
     * @return фильтр как {@code SQL}-выражение.
     */
    @Nullable SqlExpression getFilterExpression();
    
    /**
     * Устанавливает фильтр переноса в виде {@code SQL}-выражения.
     * @param expression фильтр.
     */
    void setFilterExpression(SqlExpression expression);

    /**
     * Проверяет, задано ли для колонки {@code SQL}-выражение.
     *
     * @param column целевая колонка.
     * @return 'да' или 'нет'.
     */
    boolean hasSqlExpression(IDbColumn column);

    /**
     * Метод, возвращающий функцию, с помощью которой происходит получение данных для текущей колонки.
     *
     * @param dbColumn колонка, запрашивающая заполнение.
     * @return функция для заполнения.
     */
    Function<IRow, ConstantSqlExpression> getColumnFunction(IDbColumn dbColumn);

    /**
     * Метод, возвращающий {@code SQL}-выражение для заполнения колонки в этом переносе.
     *
     * @param dbColumn колонка, запрашивающая заполнение.
     * @return выражение для заполнения.
     */
    SqlExpression getColumnExpression(IDbColumn dbColumn);

    /**
     * Задает {@code SQL}-выражение для заполнения колонки.
     *
     * @param dbColumn колонка, запрашивающая заполнение.
     * @param sqlExpression {@code SQL}-выражение, выполняемое на стороне БД.
     */
    void setColumnExpression(IDbColumn dbColumn, SqlExpression sqlExpression);

    /**
     * Добавляет колонку в перенос вместе с функцией получения ее значения.
     *
     * @param dbColumn добавляемая колонка.
     * @param columnFunction функция для получения колонки.
     */
    void addColumn(IDbColumn dbColumn, Function<IRow, ConstantSqlExpression> columnFunction);

    /**
     * Удаляет колонку из переноса.
     *
     * @param dbColumn удаляемая колонка.
     */
    void removeColumn(IDbColumn dbColumn);

}
