/*
 * Runs buildMigration on small source and target entity models against an in-memory MS SQL Server
 * database and compares the stages of the resulting MigrationModel with expected text. Each test
 * fills the shared source and target models and describes the current database with
 * MigrationFixture.table and index. It then calls the private build, which wraps the migrations
 * and controls into a ChangesModel. copy pairs target and source attributes by position, control
 * builds a one-column query, and sorted and controlItem make the comparisons independent of the
 * builder's output order.
 */
package com._1c.dmf.internal.migrationbuilder;

import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.build;
import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.index;
import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.table;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static com._1c.dmf.model.expressions.Expressions.attribute;
import static com._1c.dmf.sql.operators.SqlOperators.define;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.binary;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.nchar;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.numeric;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.model.ControlStaticInfo;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.changes.Control;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.NumericConstExpression;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com._1c.dmf.sqlframework.InMemorySqlDataSource;
import com.google.common.collect.ImmutableList;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** Dropped objects, clustered index changes, controls and data separation, through buildMigration. */
class MigrationBuilderChangesTest {
    /**
     * string(25, false) corresponds to the nchar(25) columns the database fixtures declare for
     * these attributes.
     */
    private static final DataTypeList NAME = typeList(DataType.string(25, false));
    /**
     * A non-null 16-byte binary primary key, the column definition used for _IDRRef.
     */
    private static final ColumnDefinition REF_PK = define(binary(16), false, true, null, null);

    /**
     * JUnit Jupiter creates a new instance for each test method by default, so every test starts
     * with empty models.
     */
    private final EntitiesModel source = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
    private final EntitiesModel target = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);

    @Test
    void droppedEntityAttributeAndIndexAreRenamedOnCommitAndDroppedInClear() {
        // In the target, Doc keeps ID and Name but loses Old and the ByName index, and the Gone
        // entity disappears entirely.
        Entity sDoc = source.addEntity("Doc");
        Attribute sId = sDoc.addRefSelf("ID");
        Attribute sName = sDoc.addAttribute("Name", NAME, false);
        sDoc.addAttribute("Old", NAME, false);
        sDoc.addIndex("ByName", false, false, false, sName);
        source.addEntity("Gone").addRefSelf("ID");
        Entity tDoc = target.addEntity("Doc");
        // Arguments are evaluated left to right, so the target ID is added before Name.
        Migration doc = copy(tDoc, sDoc, tDoc.addRefSelf("ID"), sId, tDoc.addAttribute("Name", NAME, false), sName);
        InMemorySqlDataSource db = new InMemorySqlDataSource()
                .add(table("_Doc", "_IDRRef", REF_PK, "_Name", nchar(25), "_Old", nchar(25)))
                .add(index("_Doc_1", "_Doc", false, false, "_Name"))
                .add(table("_Gone", "_IDRRef", REF_PK));

        MigrationModel model = build(ImmutableList.of(doc), ImmutableList.of(), db);

        // Each dropped table, column and index is renamed with the _OO suffix at commit and
        // deleted under that name in the clear stage.
        assertEquals("[rename table _Gone -> _Gone_OO, rename column _Doc._Old -> _Old_OO,"
                + " rename index _Doc._Doc_1 -> _Doc_1_OO]", model.getCommit().getRenameOperations().toString());
        assertEquals("[drop table _Gone_OO, drop index _Doc._Doc_1_OO, drop column _Doc._Old_OO]",
                model.getClear().getDeletedObjects().toString());
        // Doc keeps its remaining columns unchanged, so no transfer and no new index are expected.
        assertEquals("[]", model.getDataTransfer().getTableTransfers().toString());
        assertEquals("[]", model.getIndexCreation().getNewIndexes().toString());
    }

    @Test
    void changedClusteredIndexIsReplacedOnCommit() {
        Entity sReg = source.addEntity("Reg");
        Attribute sA = sReg.addAttribute("A", NAME, false);
        Attribute sB = sReg.addAttribute("B", NAME, false);
        Entity tReg = target.addEntity("Reg");
        Attribute tA = tReg.addAttribute("A", NAME, false);
        Attribute tB = tReg.addAttribute("B", NAME, false);
        // ByBA is unique and clustered on (B, A). It takes the place of the clustered _Reg_1 index
        // on _A.
        tReg.addIndex("ByBA", true, true, false, tB, tA);
        // a table that had no clustered index gets one
        Entity sLog = source.addEntity("Log");
        Attribute sText = sLog.addAttribute("Text", NAME, false);
        Entity tLog = target.addEntity("Log");
        Attribute tText = tLog.addAttribute("Text", NAME, false);
        // ByText is clustered but not unique, while _Log has no index in the database.
        tLog.addIndex("ByText", false, true, false, tText);
        InMemorySqlDataSource db = new InMemorySqlDataSource()
                .add(table("_Reg", "_A", nchar(25), "_B", nchar(25)))
                .add(index("_Reg_1", "_Reg", false, true, "_A"))
                .add(table("_Log", "_Text", nchar(25)));

        MigrationModel model = build(ImmutableList.of(copy(tReg, sReg, tA, sA, tB, sB), copy(tLog, sLog, tText, sText)),
                ImmutableList.of(), db);

        // Each change is listed from the old clustered index to the new one, with null where the
        // table had none.
        assertEquals("[clustered index _Reg_1 on _Reg[_A] -> unique index _Reg_1 on _Reg[_B, _A],"
                        + " clustered null -> index _Log_1 on _Log[_Text]]",
                model.getCommit().getChangedClusteredIndexes().toString());
        // the new one is built beside the data before the commit, under a temporary name
        assertEquals("[index _Log_1_NO on _Log[_Text]]", model.getIndexCreation().getNewIndexes().toString());
        // The index built under the temporary name receives its final name at commit.
        assertEquals("[rename index _Log._Log_1_NO -> _Log_1]", model.getCommit().getRenameOperations().toString());
        assertEquals("[]", model.getClear().getDeletedObjects().toString());
    }

    @Test
    void criticalControlReadingOnlySourceBecomesPrecondition() {
        Entity sDoc = source.addEntity("Doc");
        Attribute sId = sDoc.addRefSelf("ID");
        Attribute sName = sDoc.addAttribute("Name", NAME, false);
        Entity tDoc = target.addEntity("Doc");
        Attribute tCode = tDoc.addAttribute("Code", typeList(DataType.numeric(10, 0)), false);
        // Code is new in the target and is filled with the constant 10 for every row.
        Migration doc = copy(tDoc, sDoc, tDoc.addRefSelf("ID"), sId, tDoc.addAttribute("Name", NAME, false), sName)
                .map(tCode, new NumericConstExpression(BigDecimal.TEN));
        // Two controls read the source Name, one critical and one not. The third is critical and
        // reads the target Code.
        List<Control> controls = ImmutableList.of(
                control(true, "SourceCritical", sDoc, sName),
                control(false, "SourceNotCritical", sDoc, sName),
                control(true, "TargetCritical", tDoc, tCode));
        InMemorySqlDataSource db = new InMemorySqlDataSource()
                .add(table("_Doc", "_IDRRef", REF_PK, "_Name", nchar(25)));

        MigrationModel model = build(ImmutableList.of(doc), controls, db);

        // Only the critical control that reads the source alone becomes a precondition. The target
        // control reads Code through its _Code_NO column.
        assertEquals(ImmutableList.of(controlItem("SourceCritical", "_Doc._Name")),
                sorted(model.getPreconditionControl().getControlItems()));
        assertEquals(ImmutableList.of(controlItem("SourceNotCritical", "_Doc._Name"),
                controlItem("TargetCritical", "_Doc._Code_NO")), sorted(model.getControl().getControlItems()));
    }

    @Test
    void separatedEntitiesGetSeparatorColumnsAndTransfersCarrySourceSeparators() {
        UUID area = UUID.fromString("00000000-0000-0000-0000-0000000000a1");
        Entity sDoc = source.addEntity("Doc");
        Attribute sId = sDoc.addRefSelf("ID");
        Attribute sArea = sDoc.addAttribute("Area", typeList(DataType.numeric(7, 0)), false);
        // Doc is separated by the area identifier, with Area as its separator attribute.
        sDoc.addSeparator(area, sArea, true);
        Attribute sName = sDoc.addAttribute("Name", NAME, false);
        // a new separated entity with a tabular section
        Entity tItem = target.addEntity("Item");
        Attribute iId = tItem.addRefSelf("ID");
        Attribute iArea = tItem.addAttribute("Area", typeList(DataType.numeric(7, 0)), false);
        tItem.addSeparator(area, iArea, true);
        // The tabular section adds generated columns to _Item_Line_NO: the owner reference
        // _Item_IDRRef, the separator _Area and _KeyField.
        target.addChildEntity(tItem, "Line").addAttribute("Qty", typeList(DataType.numeric(5, 0)), false);
        // a new entity without separation filled from separated data, then read by another transfer
        Entity tFlat = target.addEntity("Flat");
        Attribute fName = tFlat.addAttribute("Name", NAME, false);
        Entity tCopy = target.addEntity("Copy");
        Attribute cName = tCopy.addAttribute("Name", NAME, false);
        InMemorySqlDataSource db = new InMemorySqlDataSource()
                .add(table("_Doc", "_IDRRef", binary(16), "_Area", numeric(7, 0), "_Name", nchar(25)));

        // Copy is listed first even though it reads Flat, which checks that the builder orders
        // dependent transfers.
        MigrationModel model = build(ImmutableList.of(copy(tCopy, tFlat, cName, fName), copy(tFlat, sDoc, fName, sName),
                copy(tItem, sDoc, iId, sId, iArea, sArea)), ImmutableList.of(), db);

        // The name the builder gives the source separator column carried into the unseparated Flat
        // table for this area.
        String sep = "SOURCE_SEP_000000000000000000000000000000a1";
        assertEquals(ImmutableList.of(
                "NewTable{_Copy_NO, columns=[_Name nchar(25) NOT NULL], clusteredIndex=null}",
                "NewTable{_Flat_NO, columns=[_Name nchar(25) NOT NULL, " + sep + " numeric(7,0) NULL],"
                        + " clusteredIndex=null}",
                "NewTable{_Item_Line_NO, columns=[_Item_IDRRef binary(16) NOT NULL, _Area numeric(7,0) NOT NULL,"
                        + " _KeyField binary(4) NOT NULL, _Qty numeric(5,0) NOT NULL],"
                        + " clusteredIndex=unique _Item_Line_S_KIDX_NO[_Area, _Item_IDRRef, _KeyField]}",
                "NewTable{_Item_NO, columns=[_IDRRef binary(16) NOT NULL, _Area numeric(7,0) NOT NULL],"
                        + " clusteredIndex=unique _Item_S_HPK_NO[_Area, _IDRRef]}"),
                sorted(model.getSchemaCreation().getNewTables()));
        // Flat has no separator of its own, yet its transfer carries _Doc._Area into the extra
        // separator column.
        String flat = "InDatabaseTransfer{_Flat_NO[_Name, " + sep + "] <- SELECT _Name = _Doc._Name, " + sep
                + " = _Doc._Area FROM _Doc}";
        String copy = "InDatabaseTransfer{_Copy_NO[_Name] <- SELECT _Name = _Flat_NO._Name FROM _Flat_NO}";
        assertEquals(ImmutableList.of(copy, flat, "InDatabaseTransfer{_Item_NO[_IDRRef, _Area] <- SELECT _IDRRef ="
                + " _Doc._IDRRef, _Area = _Doc._Area FROM _Doc}"), sorted(model.getDataTransfer().getTableTransfers()));
        // independent transfers come in any order; the one that reads _Flat_NO comes after the one that fills it
        List<String> transfers = model.getDataTransfer().getTableTransfers().stream().map(Object::toString)
                .collect(Collectors.toList());
        // The assertion requires only this relative order. The other transfer may appear anywhere.
        assertTrue(transfers.indexOf(flat) < transfers.indexOf(copy));
        // _Doc is dropped under its commit name because the target has no Doc entity. The
        // separator column added to Flat is listed for removal in the clear stage.
        assertEquals("[drop table _Doc_OO, drop column _Flat." + sep + "]", model.getClear().getDeletedObjects().toString());
    }

    private MigrationModel build(List<Migration> migrations, List<Control> controls, InMemorySqlDataSource db) {
        return MigrationFixture.build(new ChangesModel(source, target, migrations, controls), db,
                DatabaseType.MS_SQL_SERVER);
    }

    /** Fills {@code to} from {@code from}: pairs of target and source attribute. */
    private static Migration copy(Entity to, Entity from, Attribute... targetAndSource) {
        // The migration and all its mapped expressions share this single row source.
        FromEntityReference rows = RowSources.fromEntity(from);
        Migration migration = new Migration(to, rows);
        // Requires an even number of attributes; an odd count throws
        // ArrayIndexOutOfBoundsException on the last index.
        for (int i = 0; i < targetAndSource.length; i += 2) {
            migration.map(targetAndSource[i], attribute(rows, targetAndSource[i + 1]));
        }
        return migration;
    }

    private static Control control(boolean critical, String code, Entity entity, Attribute column) {
        FromEntityReference rows = RowSources.fromEntity(entity);
        Expression value = attribute(rows, column);
        // The query has one column named Value, no filter and an empty list argument.
        return new Control(critical, new ControlStaticInfo(code),
                new Query(ImmutableList.of(new Query.QueryColumn("Value", value)), rows, null, ImmutableList.of(), null));
    }

    private static String controlItem(String code, String column) {
        // Builds the expected text for a control on _Doc. The inner select names the column
        // __col0, and the outer one reads it as __col1. For example, "_Doc._Name" produces SELECT
        // __col0 = _Doc._Name FROM _Doc inside both parts.
        String select = "(SELECT __col0 = " + column + " FROM _Doc)";
        return "ControlItem{code=" + code + ", 1 columns, source=sqlSource(SELECT __col1 = " + select + ".__col0 FROM "
                + select + ", params=[])}";
    }

    private static List<String> sorted(Collection<?> items) {
        // Sorting by text lets a test compare collections whose order the builder does not fix.
        return items.stream().map(Object::toString).sorted().collect(Collectors.toList());
    }
}
