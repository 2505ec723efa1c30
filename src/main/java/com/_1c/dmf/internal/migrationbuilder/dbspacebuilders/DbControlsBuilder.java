/*
 * Adds one control to the db space for each configured Control, building the control's columns and
 * source from the control's query. Each query is wrapped as a row source, and a function source
 * holder is created over it together with the mapping. Every query column is expanded into one
 * control column per data-type column kind, each created through that holder. After all columns
 * are added, the holder's source is set on the control.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbControl;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.evaluation.ColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.IFunctionSourceHolder;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.model.changes.Control;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.rowsources.QueryRowSource;
import com._1c.dmf.model.rowsources.RowSources;
import com.google.common.base.Preconditions;

import java.util.Collection;

public class DbControlsBuilder implements IDbSpaceBuilder {

    /**
     * Controls are added in this collection's iteration order; an empty collection adds nothing.
     */
    private final Collection<Control> controls;
    private final ISourceHolderFactory sourceHolderFactory;
    private final IDataTypeMapper dataTypeMapper;

    public DbControlsBuilder(Collection<Control> controls, ISourceHolderFactory sourceHolderFactory,
                             IDataTypeMapper dataTypeMapper) {
        Preconditions.checkNotNull(controls, "controls must not be null");
        Preconditions.checkNotNull(sourceHolderFactory, "sourceHolderFactory must not be null");
        Preconditions.checkNotNull(dataTypeMapper, "dataTypeMapper must not be null");

        this.controls = controls;
        this.sourceHolderFactory = sourceHolderFactory;
        this.dataTypeMapper = dataTypeMapper;
    }

    @Override
    public void build(IDbSpace dbSpace, IChangesModelMapping mapping) {
        // Both arguments are checked up front, before any control is added, so a null argument
        // leaves the space unchanged.
        Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");
        Preconditions.checkNotNull(mapping, "mapping must not be null");

        for (Control control : this.controls) {
            // The criticality flag and static info are copied from the model control onto the db
            // control.
            IDbControl dbControl = dbSpace.addControl(control.isCritical(), control.getControlStaticInfo());
            QueryRowSource controlRowSource = RowSources.fromQuery(control.getControlQuery());
            // The same holder serves every column of this control and later produces its source;
            // the third argument is passed as null.
            IFunctionSourceHolder functionSourceHolder = sourceHolderFactory.createFunctionSourceHolder(
                    controlRowSource, mapping, null);
            for (String columnName : controlRowSource.getColumns()) {
                DataTypeList types = controlRowSource.getColumnTypes(columnName);
                // A column whose types map to several column kinds becomes several control
                // columns, one per kind.
                for (DataTypeColumnKind columnKind : this.dataTypeMapper.getTypesMapping(types)) {
                    dbControl.addColumn(functionSourceHolder
                            .createFromRow(controlRowSource, ColumnInfo.column(columnName, types, columnKind)));
                }
            }
            // The source is taken from the holder only after every column has been created through
            // it.
            dbControl.setControlSource(functionSourceHolder.createSource());
        }
    }
}
