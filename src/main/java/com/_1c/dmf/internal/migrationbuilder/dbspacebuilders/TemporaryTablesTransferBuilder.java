/*
 * Sets up data transfers that fill the temporary tables already present in the database space. For
 * each temporary table it looks up the row source that TemporaryTablesBuilder mapped to it, so
 * that builder must have run on the same mapping first. Each column gets a function that reads
 * either a source separator value or the mapped source column from a row, and then passes the
 * result through the constant creator for the column's kind. The transfer's row source is then
 * taken from the same function source holder.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.evaluation.ColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.model.rowsources.RowSourceWithColumns;
import com._1c.dmf.source.IRow;

import java.util.function.Function;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Class for filling temporary tables
 */
public class TemporaryTablesTransferBuilder implements IDbSpaceBuilder
{
    private final ISqlConstantGenerator constantGenerator;
    private final ISourceHolderFactory sourceHolderFactory;

    public TemporaryTablesTransferBuilder(ISqlConstantGenerator constantGenerator,
        ISourceHolderFactory sourceHolderFactory)
    {
        checkNotNull(constantGenerator, "constantGenerator must not be null");
        checkNotNull(sourceHolderFactory, "sourceHolderFactory must not be null");
        this.constantGenerator = constantGenerator;
        this.sourceHolderFactory = sourceHolderFactory;
    }

    @Override
    public void build(IDbSpace dbSpace, IChangesModelMapping mapping)
    {
        checkNotNull(dbSpace, "dbSpace must not be null");
        checkNotNull(mapping, "mapping must not be null");
        
        for (IDbTable table : dbSpace.getTables())
        {
            // Only temporary tables get a transfer here; all other tables in the space are left as
            // they are.
            if (table.isTemporary())
            {
                RowSourceWithColumns rowSource = mapping.getRowSourceForTemporaryTable(table);                
                IDbTransfer transfer = dbSpace.addTransfer(table);
                             
                // One holder per table is shared by all of that table's column functions, and it
                // later supplies the transfer's row source.
                IFunctionSourceHolder functionSourceHolder = sourceHolderFactory.createFunctionSourceHolder(rowSource, mapping, null); 
                for (IDbColumn column : table.getColumns())
                {
                    DataTypeColumnKind kind = mapping.getDataTypeColumnKind(column);
                    
                    // Separator columns read a source separator value by its id; any other column
                    // reads the source column mapped to it, together with that column's type list
                    // and kind.
                    Function<IRow,Object> rowFunction = mapping.isSourceSeparator(column) ? 
                        functionSourceHolder.getSourceSeparator(kind, mapping.getSourceSeparatorIdForColumn(column)) :
                        functionSourceHolder.createFromRow(rowSource,
                            ColumnInfo.column(mapping.getSourceColumnName(column), rowSource.getColumnTypes(mapping.getSourceColumnName(column)), kind));
                         
                    transfer.addColumn(column, 
                       Functions.compose( 
                            rowFunction, 
                            constantGenerator.constantCreator(kind)));
                }
                // Set only after every column has been added, from the same holder that built
                // their functions.
                transfer.setRowSource(functionSourceHolder.createSource());
            }
        }
    }
}
