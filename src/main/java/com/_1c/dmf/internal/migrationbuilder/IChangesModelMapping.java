/*
 * Declares the two-way link between changes-model objects (entities, attributes, separators, named
 * sources and row sources) and database-space tables and columns. The void methods take both sides
 * and record a link on the mapping instance. The get, has and is methods take one side and return
 * the other side or a test on it. PreparedMigrationBuilder creates one instance per build and
 * passes that same instance to every builder of every phase. After conversion it asks the mapping
 * for the entity of each used non-temporary table.
 */
package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.SeparatorInfo;
import com._1c.dmf.model.rowsources.RowSourceWithColumns;

import java.util.List;
import java.util.UUID;

/* Mapping between changes model objects and database space objects */
public interface IChangesModelMapping {
    /**
     * PreparedMigrationBuilder reads this pair back from the table side through getEntityByTable
     * once the space has been converted.
     */
    void entityMapTo(Entity entity, IDbTable dbTable);

    /**
     * Takes a column kind as well as the attribute, and getColumnsForAttribute returns a list, so
     * one attribute can have several columns that differ by kind.
     */
    void attributeMapTo(IDbColumn dbColumn, Attribute attribute, DataTypeColumnKind dataTypeColumnKind);

    void mapAsSeparator(IDbTable dbTable, SeparatorInfo separatorInfo);

    /**
     * Takes the same parameters as parentSeparatorMapTo. getSourceSeparatorColumn takes the table,
     * kind and separator id back as its lookup keys.
     */
    void mapSourceSeparator(
            IDbTable dbTable,
            IDbColumn dbColumn,
            UUID separatorId,
            DataTypeList dataTypeList,
            DataTypeColumnKind dataTypeColumnKind);

    void parentReferenceMapTo(IDbTable dbTable, IDbColumn dbColumn, String refTableName);

    void internalKeyMapTo(IDbTable dbTable, IDbColumn dbColumn);

    void parentSeparatorMapTo(
            IDbTable dbTable,
            IDbColumn dbColumn,
            UUID separatorId,
            DataTypeList dataTypeList,
            DataTypeColumnKind dataTypeColumnKind);


    void hashMapTo(IDbTable dbTable, IDbColumn dbColumn);

    void mapNamedSource(String sourceName, IDbTable dbTable);

    void mapTableToRowSource(IDbTable dbTable, RowSourceWithColumns rowSource);

    void mapColumnToRowSource(
            IDbColumn dbColumn,
            String sourceColumnName,
            DataTypeList sourceDataType,
            DataTypeColumnKind dataTypeColumnKind
    );

    IDbTable getTableByEntity(Entity entity);

    /**
     * PreparedMigrationBuilder calls this only for tables whose isTemporary() returns false, and
     * it calls it for each of them.
     */
    Entity getEntityByTable(IDbTable dbTable);

    IDbColumn getRefSelfColumn(IDbTable dbTable);

    DataTypeColumnKind getDataTypeColumnKind(IDbColumn dbColumn);

    List<IDbColumn> getColumnsForAttribute(Attribute attribute);

    boolean hasColumnForAttribute(Attribute attribute, DataTypeColumnKind dataTypeColumnKind);

    /**
     * Takes the same arguments as hasColumnForAttribute, which answers the same attribute and kind
     * pair as a boolean.
     */
    IDbColumn getColumnByAttributes(Attribute attribute, DataTypeColumnKind dataTypeColumnKind);

    Attribute getAttributeForColumn(IDbColumn dbColumn);

    IDbColumn getHashColumn(IDbTable dbTable);

    boolean hasHashColumn(IDbTable dbTable);

    boolean hasInternalKeyColumn(IDbTable dbTable);

    boolean hasParentReferenceColumn(IDbTable dbTable);

    IDbColumn getInternalKeyColumn(IDbTable dbTable);

    IDbColumn getParentReferenceColumn(IDbTable dbTable);

    boolean isAttribute(IDbColumn dbColumn);

    boolean isInternalKey(IDbColumn dbColumn);

    boolean isParentReference(IDbColumn dbColumn);

    boolean isParentSeparator(IDbColumn dbColumn);

    boolean isSourceSeparator(IDbColumn dbColumn);

    /**
     * Takes the same table, kind and id triple as getSeparatorColumn.
     * IMessagesList.separator_not_found formats that same triple.
     */
    boolean hasSeparatorColumn(
            IDbTable dbTable,
            DataTypeColumnKind dataTypeColumnKind,
            UUID separatorId);

    IDbColumn getSeparatorColumn(
            IDbTable dbTable,
            DataTypeColumnKind dataTypeColumnKind,
            UUID separatorId);

    List<IDbColumn> getSeparatorColumns(IDbTable dbTable);

    List<IDbColumn> getIndependentSeparatorColumns(IDbTable dbTable);

    UUID getParentSeparatorIdForColumn(IDbColumn dbColumn);

    UUID getSourceSeparatorIdForColumn(IDbColumn dbColumn);

    IDbColumn getSourceSeparatorColumn(
            IDbTable dbTable,
            DataTypeColumnKind dataTypeColumnKind,
            UUID separatorId);

    List<SeparatorColumnInfo> getSourceSeparationInfo(IDbTable dbTable);

    IDbTable getTableForNamedSource(String sourceName);

    RowSourceWithColumns getRowSourceForTemporaryTable(IDbTable dbTable);

    String getSourceColumnName(IDbColumn dbColumn);
}
