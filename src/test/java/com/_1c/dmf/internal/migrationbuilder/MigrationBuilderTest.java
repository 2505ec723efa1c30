/*
 * Runs the builder through its main cases on a single Doc entity: an unchanged model, a new
 * entity, a new attribute, a type change on both MS SQL Server and PostgreSQL, and an expression
 * computed in Java. The fields set up the source and target models and the shared row source.
 * JUnit creates a new instance for each test method by default, so each test can add its own
 * target Flag attribute without affecting the others. Each test maps Flag on top of docMigration,
 * builds through MigrationFixture, and checks the toString of each model part.
 */
package com._1c.dmf.internal.migrationbuilder;

import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.build;
import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.table;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static com._1c.dmf.model.expressions.Expressions.attribute;
import static com._1c.dmf.sql.operators.SqlOperators.define;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.BoolToNumericExpression;
import com._1c.dmf.model.expressions.FunctionExpression;
import com._1c.dmf.model.migration.DataTransfer.ColumnTransfer;
import com._1c.dmf.model.migration.DataTransfer.TransferWithServerProcessing;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.columns.Column;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;
import com._1c.dmf.sql.types.postgresql.PostgresqlTypes;
import com._1c.dmf.sqlframework.InMemorySqlDataSource;
import com.google.common.collect.ImmutableList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** The builder's jobs, run as a caller does: entity "Doc" (ID, Name string(25), Flag boolean) in both models. */
class MigrationBuilderTest {
    /**
     * Field initializers run in declaration order, so each entity and attribute exists before the
     * next field uses it.
     */
    private final EntitiesModel source = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
    private final Entity sDoc = source.addEntity("Doc");
    private final Attribute sId = sDoc.addRefSelf("ID");
    private final Attribute sName = sDoc.addAttribute("Name", typeList(DataType.string(25, false)), false);
    private final Attribute sFlag = sDoc.addAttribute("Flag", typeList(DataType.bool()), false);
    private final EntitiesModel target = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
    private final Entity tDoc = target.addEntity("Doc");
    private final Attribute tId = tDoc.addRefSelf("ID");
    private final Attribute tName = tDoc.addAttribute("Name", typeList(DataType.string(25, false)), false);
    /**
     * The single row source shared by docMigration and by every Flag mapping the tests add.
     */
    private final FromEntityReference from = RowSources.fromEntity(sDoc);

    /**
     * An existing _Doc table matching the source model, with the boolean Flag stored as binary(1),
     * as the conversion test's comparison with 0x01 shows.
     */
    private static InMemorySqlDataSource msSql() {
        return new InMemorySqlDataSource().add(table("_Doc", "_IDRRef",
                define(MsSqlTypes.binary(16), false, true, null, null),
                "_Name", MsSqlTypes.nchar(25), "_Flag", MsSqlTypes.binary(1)));
    }

    /** Doc copied attribute by attribute; Flag is left for each test to map. */
    private Migration docMigration() {
        // The target Flag is left out here because each test adds a Flag of a different type.
        return new Migration(tDoc, from).map(tId, attribute(from, sId)).map(tName, attribute(from, sName));
    }

    /**
     * Unlike the other test class, the database type is chosen by each caller; the fourth list of
     * the ChangesModel is always empty.
     */
    private MigrationModel build(InMemorySqlDataSource database, DatabaseType databaseType, Migration... migrations) {
        return MigrationFixture.build(new ChangesModel(source, target, ImmutableList.copyOf(migrations),
                ImmutableList.of()), database, databaseType);
    }

    private static List<String> strings(Collection<?> objects) {
        // Sorted toString output, so collections compare regardless of order.
        return objects.stream().map(Object::toString).sorted().collect(Collectors.toList());
    }

    @Test
    void unchangedModelCreatesTransfersRenamesAndDeletesNothing() {
        // Flag keeps the same type on both sides, so the build has nothing to change.
        Attribute tFlag = tDoc.addAttribute("Flag", typeList(DataType.bool()), false);
        MigrationModel model = build(msSql(), DatabaseType.MS_SQL_SERVER,
                docMigration().map(tFlag, attribute(from, sFlag)));

        assertTrue(model.getSchemaCreation().getNewTables().isEmpty());
        assertTrue(model.getSchemaCreation().getChangedTables().isEmpty());
        assertTrue(model.getDataTransfer().getTableTransfers().isEmpty());
        assertTrue(model.getIndexCreation().getNewIndexes().isEmpty());
        assertTrue(model.getCommit().getRenameOperations().isEmpty());
        assertTrue(model.getCommit().getChangedClusteredIndexes().isEmpty());
        assertTrue(model.getClear().getDeletedObjects().isEmpty());
        // the new generation still reads the table through its view, under the same names
        assertEquals(ImmutableList.of("CREATE VIEW _DocNG (_IDRRef, _Name, _Flag) AS SELECT _IDRRef = _Doc._IDRRef, "
                + "_Name = _Doc._Name, _Flag = _Doc._Flag FROM _Doc"), strings(model.getSchemaCreation().getViews()));
    }

    @Test
    void newEntityGetsTableFilledInDatabaseAndItsIndexes() {
        // Item is a new target entity filled from the source Doc rows.
        Attribute tFlag = tDoc.addAttribute("Flag", typeList(DataType.bool()), false);
        Entity item = target.addEntity("Item");
        Attribute title = item.addAttribute("Title", typeList(DataType.string(25, false)), false);
        // A reference to Doc becomes the binary(16) column _OwnerRRef.
        Attribute owner = item.addAttribute("Owner", typeList(DataType.refOne("Doc")), false);
        // Here ByTitle becomes the new table's unique clustered index _Item_1_NO, while ByOwner
        // becomes a separately created index _Item_2_NO.
        item.addIndex("ByTitle", true, true, false, title);
        item.addIndex("ByOwner", false, false, false, owner);
        FromEntityReference docs = RowSources.fromEntity(sDoc);
        MigrationModel model = build(msSql(), DatabaseType.MS_SQL_SERVER,
                docMigration().map(tFlag, attribute(from, sFlag)),
                new Migration(item, docs).map(title, attribute(docs, sName)).map(owner, attribute(docs, sId)));

        assertEquals("[NewTable{_Item_NO, columns=[_Title nchar(25) NOT NULL, _OwnerRRef binary(16) NOT NULL], "
                + "clusteredIndex=unique _Item_1_NO[_Title]}]", model.getSchemaCreation().getNewTables().toString());
        assertTrue(model.getSchemaCreation().getChangedTables().isEmpty());
        assertEquals("[InDatabaseTransfer{_Item_NO[_Title, _OwnerRRef] <- SELECT _Title = _Doc._Name, "
                + "_OwnerRRef = _Doc._IDRRef FROM _Doc}]", model.getDataTransfer().getTableTransfers().toString());
        assertEquals("[index _Item_2_NO on _Item_NO[_OwnerRRef]]", model.getIndexCreation().getNewIndexes().toString());
        // At commit, the table and both indexes lose their _NO suffix.
        assertEquals("[rename table _Item_NO -> _Item, rename index _Item._Item_1_NO -> _Item_1, "
                + "rename index _Item._Item_2_NO -> _Item_2]", model.getCommit().getRenameOperations().toString());
        assertTrue(model.getClear().getDeletedObjects().isEmpty());
        // Only containment is checked, since the list also holds the view for Doc.
        assertTrue(strings(model.getSchemaCreation().getViews()).contains("CREATE VIEW _ItemNG (_Title, _OwnerRRef) "
                + "AS SELECT _Title = _Item_NO._Title, _OwnerRRef = _Item_NO._OwnerRRef FROM _Item_NO"));
    }

    @Test
    void newAttributeIsAddedToTableAndSetFromAnotherAttribute() {
        Attribute tFlag = tDoc.addAttribute("Flag", typeList(DataType.bool()), false);
        Attribute title = tDoc.addAttribute("Title", typeList(DataType.string(25, false)), false);
        MigrationModel model = build(msSql(), DatabaseType.MS_SQL_SERVER,
                docMigration().map(tFlag, attribute(from, sFlag)).map(title, attribute(from, sName)));

        assertTrue(model.getSchemaCreation().getNewTables().isEmpty());
        // The new column is added to the existing table under a _NO suffix and set from _Name in
        // place; the view reads it from there until the commit renames it.
        assertEquals("[ChangedTable{_Doc, newColumns=[_Title_NO nchar(25) NOT NULL]}]",
                model.getSchemaCreation().getChangedTables().toString());
        assertEquals("[IntraTableTransfer{_Doc <- _Doc, columns=[_Title_NO=_Doc._Name]}]",
                model.getDataTransfer().getTableTransfers().toString());
        assertEquals(ImmutableList.of("CREATE VIEW _DocNG (_IDRRef, _Name, _Flag, _Title) AS SELECT _IDRRef = "
                + "_Doc._IDRRef, _Name = _Doc._Name, _Flag = _Doc._Flag, _Title = _Doc._Title_NO FROM _Doc"),
                strings(model.getSchemaCreation().getViews()));
        assertEquals("[rename column _Doc._Title_NO -> _Title]", model.getCommit().getRenameOperations().toString());
        assertTrue(model.getClear().getDeletedObjects().isEmpty());
    }

    @Test
    void attributeTypeChangeIsConvertedInSqlOnEachDatabase() {
        // Flag changes from boolean to numeric(1,0), so every row needs converting.
        Attribute tFlag = tDoc.addAttribute("Flag", typeList(DataType.numeric(1, 0)), false);
        BoolToNumericExpression flagToNumber = new BoolToNumericExpression(attribute(from, sFlag));

        // MS SQL Server: a new column in place, set by an update, then swapped with the old one
        MigrationModel msSql = build(msSql(), DatabaseType.MS_SQL_SERVER, docMigration().map(tFlag, flagToNumber));
        assertEquals("[ChangedTable{_Doc, newColumns=[_Flag_NO numeric(1,0) NOT NULL]}]",
                msSql.getSchemaCreation().getChangedTables().toString());
        // The binary(1) flag converts to 1 when it equals 0x01 and to 0 otherwise.
        assertEquals("[IntraTableTransfer{_Doc <- _Doc, columns=[_Flag_NO="
                + "CASE WHEN eq(_Doc._Flag, 0x01:binary(1)) THEN 1 ELSE 0 END]}]",
                msSql.getDataTransfer().getTableTransfers().toString());
        // The old column is moved aside as _Flag_OO and then dropped during clear.
        assertEquals("[rename column _Doc._Flag -> _Flag_OO, rename column _Doc._Flag_NO -> _Flag]",
                msSql.getCommit().getRenameOperations().toString());
        assertEquals("[drop column _Doc._Flag_OO]", msSql.getClear().getDeletedObjects().toString());

        // PostgreSQL: the table is copied with the converted column, then the copy replaces it
        InMemorySqlDataSource postgres = new InMemorySqlDataSource().add(table("_Doc", "_IDRRef",
                define(PostgresqlTypes.bytea(true), false, true, null, null),
                "_Name", PostgresqlTypes.mchar(25), "_Flag", PostgresqlTypes.boolean_()));
        MigrationModel pg = build(postgres, DatabaseType.POSTGRESQL, docMigration().map(tFlag, flagToNumber));
        // The whole table is recreated with the converted column instead of changed in place.
        assertEquals("[NewTable{_Doc_NO, columns=[_IDRRef bytea storage plain NOT NULL PRIMARY KEY, "
                + "_Name mchar(25) NOT NULL, _Flag numeric(1,0) NOT NULL], clusteredIndex=null}]",
                pg.getSchemaCreation().getNewTables().toString());
        assertEquals("[InDatabaseTransfer{_Doc_NO[_IDRRef, _Name, _Flag] <- SELECT _IDRRef = _Doc._IDRRef, "
                + "_Name = _Doc._Name, _Flag = CASE WHEN eq(_Doc._Flag, true:boolean) THEN 1 ELSE 0 END FROM _Doc}]",
                pg.getDataTransfer().getTableTransfers().toString());
        assertEquals("[rename table _Doc -> _Doc_OO, rename table _Doc_NO -> _Doc]",
                pg.getCommit().getRenameOperations().toString());
        assertEquals("[drop table _Doc_OO]", pg.getClear().getDeletedObjects().toString());
    }

    @Test
    void expressionWithoutSqlFormIsComputedOnServer() {
        // FunctionExpression wraps a Java lambda, so the table is rebuilt and filled through
        // server processing.
        Attribute tFlag = tDoc.addAttribute("Flag", typeList(DataType.string(3, false)), false);
        // The lambda casts its argument to Boolean, yet the test rows supply byte[] values, so the
        // transfer converts the binary flag before calling it.
        FunctionExpression yesNo = new FunctionExpression(ImmutableList.of(attribute(from, sFlag)),
                args -> (Boolean) args[0] ? "yes" : "no", DataType.string(3, false), false);
        MigrationModel model = build(msSql(), DatabaseType.MS_SQL_SERVER, docMigration().map(tFlag, yesNo));

        assertEquals("[NewTable{_Doc_NO, columns=[_IDRRef binary(16) NOT NULL PRIMARY KEY, _Name nchar(25) NOT NULL, "
                + "_Flag nchar(3) NOT NULL], clusteredIndex=null}]", model.getSchemaCreation().getNewTables().toString());
        assertEquals(1, model.getDataTransfer().getTableTransfers().size());
        TransferWithServerProcessing transfer =
                (TransferWithServerProcessing) model.getDataTransfer().getTableTransfers().get(0);
        assertEquals("[_IDRRef, _Name, _Flag]", transfer.getColumns().stream()
                .map(ColumnTransfer::getColumnName).collect(Collectors.toList()).toString());
        // Index 2 is the _Flag column, following the column order asserted just above.
        Function<IRow, ConstantSqlExpression> flag = transfer.getColumns().get(2).getTransfer();
        // Worked example: byte[] {1} yields "yes" and byte[] {0} yields "no".
        assertEquals("yes", flag.apply(row(new byte[] {1})).getValue());
        assertEquals("no", flag.apply(row(new byte[] {0})).getValue());
        assertEquals("[rename table _Doc -> _Doc_OO, rename table _Doc_NO -> _Doc]",
                model.getCommit().getRenameOperations().toString());
        assertEquals("[drop table _Doc_OO]", model.getClear().getDeletedObjects().toString());
    }

    /** A row whose every column holds {@code value}. */
    private static IRow row(Object value) {
        // Every column read returns the same value, which works here because only the Flag
        // function is applied to this row.
        return new IRow() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getObject(Column<T> column) {
                return (T) value;
            }
        };
    }
}
