// Stand-in for the unavailable 1C module com._1c.dmf.model.migration (migration model); written from this project's callers.
package com._1c.dmf.model.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com._1c.dmf.source.IRow;
import com._1c.dmf.source.Source;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.operators.SelectOperator;
import com._1c.dmf.sql.operators.TableReference;
import com.google.common.collect.ImmutableList;

/** The table transfers, in dependency order. */
public final class DataTransfer {
    private final List<TableTransfer> tableTransfers;

    private DataTransfer(List<TableTransfer> tableTransfers) {
        this.tableTransfers = ImmutableList.copyOf(tableTransfers);
    }

    public static DataTransfer dataTransfer(List<TableTransfer> tableTransfers) {
        return new DataTransfer(tableTransfers);
    }

    public List<TableTransfer> getTableTransfers() {
        return tableTransfers;
    }

    /** How one target column gets its value: a SQL expression or a function of a source row. */
    public static <T> ColumnTransfer<T> columnTransfer(SqlIdentifier columnName, T transfer) {
        return new ColumnTransfer<>(columnName, transfer);
    }

    /** Rows read by a Java source, filtered and computed on the server, then written to the target table. */
    public static TransferWithServerProcessing transferWithServerProcessing(SqlIdentifier targetTable,
            Source<?> rowSource, @Nullable Predicate<IRow> filter,
            List<ColumnTransfer<Function<IRow, ConstantSqlExpression>>> columns) {
        return new TransferWithServerProcessing(targetTable, rowSource, filter, columns);
    }

    /** An update of the rows of a table from a SQL source that contains that table. */
    public static IntraTableTransfer intraTableTransfer(TableReference updateTable, TableSource source,
            List<ColumnTransfer<SqlExpression>> columns) {
        return new IntraTableTransfer(updateTable, source, columns);
    }

    /** An insert into the target table from a select run in the database. */
    public static InDatabaseTransfer inDatabaseTransfer(SqlIdentifier targetTable, SelectOperator select,
            List<SqlIdentifier> columns) {
        return new InDatabaseTransfer(targetTable, select, columns);
    }

    @Override
    public String toString() {
        return "DataTransfer" + tableTransfers;
    }

    /** A transfer into one table; one of the three kinds below. Identity equality. */
    public abstract static class TableTransfer {
        private TableTransfer() {
        }
    }

    /** See {@link DataTransfer#transferWithServerProcessing}. */
    public static final class TransferWithServerProcessing extends TableTransfer {
        private final SqlIdentifier targetTable;
        private final Source<?> rowSource;
        @Nullable
        private final Predicate<IRow> filter;
        private final List<ColumnTransfer<Function<IRow, ConstantSqlExpression>>> columns;

        private TransferWithServerProcessing(SqlIdentifier targetTable, Source<?> rowSource,
                @Nullable Predicate<IRow> filter, List<ColumnTransfer<Function<IRow, ConstantSqlExpression>>> columns) {
            this.targetTable = checkNotNull(targetTable, "targetTable must not be null");
            this.rowSource = checkNotNull(rowSource, "rowSource must not be null");
            this.filter = filter;
            this.columns = ImmutableList.copyOf(columns);
        }

        public List<ColumnTransfer<Function<IRow, ConstantSqlExpression>>> getColumns() {
            return columns;
        }

        @Override
        public String toString() {
            return "TransferWithServerProcessing{" + targetTable + " <- " + rowSource
                    + (filter == null ? "" : ", <filter>") + ", columns=" + columns + "}";
        }
    }

    /** See {@link DataTransfer#intraTableTransfer}. */
    public static final class IntraTableTransfer extends TableTransfer {
        private final TableReference updateTable;
        private final TableSource source;
        private final List<ColumnTransfer<SqlExpression>> columns;

        private IntraTableTransfer(TableReference updateTable, TableSource source,
                List<ColumnTransfer<SqlExpression>> columns) {
            this.updateTable = checkNotNull(updateTable, "updateTable must not be null");
            this.source = checkNotNull(source, "source must not be null");
            this.columns = ImmutableList.copyOf(columns);
        }

        @Override
        public String toString() {
            return "IntraTableTransfer{" + updateTable + " <- " + source + ", columns=" + columns + "}";
        }
    }

    /** See {@link DataTransfer#inDatabaseTransfer}. */
    public static final class InDatabaseTransfer extends TableTransfer {
        private final SqlIdentifier targetTable;
        private final SelectOperator select;
        private final List<SqlIdentifier> columns;

        private InDatabaseTransfer(SqlIdentifier targetTable, SelectOperator select, List<SqlIdentifier> columns) {
            this.targetTable = checkNotNull(targetTable, "targetTable must not be null");
            this.select = checkNotNull(select, "select must not be null");
            this.columns = ImmutableList.copyOf(columns);
        }

        @Override
        public String toString() {
            return "InDatabaseTransfer{" + targetTable + columns + " <- " + select + "}";
        }
    }

    /** The name of a target column and how it gets its value. */
    public static final class ColumnTransfer<T> {
        private final SqlIdentifier columnName;
        private final T transfer;

        private ColumnTransfer(SqlIdentifier columnName, T transfer) {
            this.columnName = checkNotNull(columnName, "columnName must not be null");
            this.transfer = checkNotNull(transfer, "transfer must not be null");
        }

        public SqlIdentifier getColumnName() {
            return columnName;
        }

        public T getTransfer() {
            return transfer;
        }

        @Override
        public String toString() {
            return columnName + "=" + (transfer instanceof Function ? "<function>" : transfer);
        }
    }
}
