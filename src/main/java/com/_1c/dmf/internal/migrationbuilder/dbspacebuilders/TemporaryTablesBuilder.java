/*
 * Creates a temporary table in the database space for every distinct named row source used by the
 * changes model's migrations, and records in the mapping how the tables and columns relate back to
 * those sources. build first walks each migration's row source, filter, parent reference
 * expression and attribute expressions with the nested collector, which keys the definitions by
 * name. It then creates one table per collected name, with one column per column kind the type
 * mapper yields for each source column. The mapping entries it writes are what later builders read
 * to fill these tables.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlColumnService;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.evaluation.BaseExpressionAggregator;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.rowsources.NamedRowSourceDefinition;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.model.rowsources.RowSourceWithColumns;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import static com._1c.dmf.sql.SqlIdentifier.name;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Class for persist temporary tables into IDbSpace
 */

public class TemporaryTablesBuilder implements IDbSpaceBuilder
{

    /**
     * A random UUID follows this prefix, turned into 32 hex digits by dropping its dashes, so
     * table names do not clash between tables or between runs.
     */
    private static final String TABLE_PREFIX = "_tempTable";
    /**
     * A counter follows this prefix, and it runs across the whole table, not per source column.
     */
    private static final String COLUMN_PREFIX = "_col";

    private final ChangesModel changesModel;
    private final IDbObjectFactory dbObjectFactory;
    private final IDataTypeMapper dataTypeMapper;
    private final ISqlColumnService columnService;

    public TemporaryTablesBuilder(ChangesModel changesModel, IDbObjectFactory dbObjectFactory,
        IDataTypeMapper dataTypeMapper, ISqlColumnService columnService)
    {
        checkNotNull(changesModel, "changesModel must not be null");
        checkNotNull(dbObjectFactory, "dbObjectFactory must not be null");
        checkNotNull(dataTypeMapper, "dataTypeMapper must not be null");
        checkNotNull(columnService, "columnService must not be null");
        this.changesModel = changesModel;
        this.dbObjectFactory = dbObjectFactory;
        this.dataTypeMapper = dataTypeMapper;
        this.columnService = columnService;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void build(IDbSpace dbSpace, IChangesModelMapping mapping)
    {
        checkNotNull(dbSpace, "dbSpace must not be null");
        checkNotNull(mapping, "mapping must not be null");

        // The collector is created on each call, so names seen in one build do not carry over into
        // the next.
        NamedRowSourceCollector namedRowSourceCollector = new NamedRowSourceCollector();
        changesModel.getMigrations().forEach(namedRowSourceCollector::collect);
        
       // Iteration follows HashMap order, so the order in which tables are added is not tied to
       // the order of the migrations.
       namedRowSourceCollector.namedSources.entrySet().forEach(e -> {
            RowSourceWithColumns rowSource = e.getValue();
            IDbTable temporaryTable = dbSpace.addTemporaryTable(
                dbObjectFactory.createDbTable(name(TABLE_PREFIX + UUID.randomUUID().toString().replace("-", "")), false));
            // Both links are registered before any column is added; TemporaryTablesTransferBuilder
            // later reads the table-to-row-source link to fill the table.
            mapping.mapNamedSource(e.getKey(), temporaryTable);
                       mapping.mapTableToRowSource(temporaryTable, rowSource);
            // Shared by all source columns: a source column mapped to two kinds takes _col0 and
            // _col1, and the next source column starts at _col2.
            int columnIndex = 0;
            for (String column : rowSource.getColumns())
            {
                DataTypeList typeList = rowSource.getColumnTypes(column);
                boolean isNullable = rowSource.isNullable(column);
                // One source column can expand to several database columns, one per column kind
                // the mapper returns for its type list, and all of them take the source column's
                // nullability.
                for (DataTypeColumnKind columnKind : dataTypeMapper.getTypesMapping(typeList))
                {
                    IDbColumn dbColumn = temporaryTable.addColumn(DbPosition.TARGET,
                        dbObjectFactory.createDbColumn(name(COLUMN_PREFIX + columnIndex),
                            columnService.attribute(columnKind, typeList, changesModel.getTarget().getCompatibilityMode())
                                .withNullable(isNullable)));
                    columnIndex++;
                    // Each database column is linked to its source column name, type list and
                    // kind; the transfer builder uses these links to decide what value to copy
                    // into it.
                    mapping.mapColumnToRowSource(dbColumn, column, typeList, columnKind);
                }
                         }
        });
    }
    
    /**
     * Visits migration expressions only for the side effect of filling namedSources; the result
     * type is Void, the initial value is null and the combiner always yields null.
     */
    private static class NamedRowSourceCollector extends BaseExpressionAggregator<Void>
    {

        private final Map<String, RowSourceWithColumns> namedSources = Maps.newHashMap();

        NamedRowSourceCollector()
        {
            super(null, (v1, v2) -> null);
        }

        /**
         * The row source is always walked; the filter and the parent reference expression are
         * walked only when present, and attribute expressions only when not null.
         */
        public void collect(Migration migration)
        {
            visit(migration.getRowSource());
            if (migration.getFilter() != null)
                visit(migration.getFilter());
            if (migration.getParentReferenceExpression() != null)
                visit(migration.getParentReferenceExpression());
            migration.getEntity().getAttributes().stream()
                .map(migration::getAttributeExpression)
                .filter(p -> p != null)
                .forEach(this::visit);
        }

        @Override
        public Void visit(RowSource rowSource)
        {
            if (rowSource instanceof NamedRowSourceDefinition)
            {
                NamedRowSourceDefinition namedRowSource = (NamedRowSourceDefinition)rowSource;
                // The first definition seen under a name is kept; a later one with the same name
                // is accepted only if its row source equals the stored one, and otherwise the
                // build fails.
                if (namedSources.containsKey(namedRowSource.getName()))
                {
                    if (!namedSources.get(namedRowSource.getName()).equals(namedRowSource.getRowSource()))
                    {
                        throw new MigrationBuilderException(
                        		IMessagesList.Messages.different_named_row_source_have_same_name(namedRowSource.getName())
                        );
                    }
                }
                else
                {
                    namedSources.put(namedRowSource.getName(), namedRowSource.getRowSource());
                }
            }
            // Called in both branches, so a repeated name is still visited like a new one.
            return super.visit(rowSource);
        }
    }
}
