/*
 * Tests how the migration builder handles four harder cases: child entities, a named row source, a
 * database whose columns differ from the source model, and a change of compatibility mode. Each
 * test builds a source and a target EntitiesModel, an InMemorySqlDataSource that describes the
 * tables already in the database, and Migration objects that map target attributes to expressions.
 * It then runs the local build helper and compares the toString output of each part of the
 * MigrationModel: schema creation, data transfer, index creation, commit and clear. The sorted
 * helper makes those strings independent of set order and of random temporary table names. The
 * columnValues helper runs server-side column functions against a stub row.
 */
package com._1c.dmf.internal.migrationbuilder;

import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.index;
import static com._1c.dmf.internal.migrationbuilder.MigrationFixture.table;
import static com._1c.dmf.model.expressions.Expressions.attribute;
import static com._1c.dmf.model.expressions.Expressions.column;
import static com._1c.dmf.model.expressions.Expressions.isNull;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static com._1c.dmf.sql.operators.SqlOperators.define;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.binary;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.datetime;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.ntext;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.numeric;
import static com._1c.dmf.sql.types.mssql.MsSqlTypes.nvarchar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.NumericConstExpression;
import com._1c.dmf.model.expressions.ParentRefExpression;
import com._1c.dmf.model.migration.DataTransfer.TableTransfer;
import com._1c.dmf.model.migration.DataTransfer.TransferWithServerProcessing;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.query.Query.QueryColumn;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.NamedRowSourceDefinition;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.columns.Column;
import com._1c.dmf.source.columns.Columns;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com._1c.dmf.sqlframework.InMemorySqlDataSource;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** Jobs 10-13: child entities, named row sources, a database unlike the model, a compatibility mode change. */
class MigrationBuilderSourcesTest {
    /**
     * Shared definition for the binary(16) reference key column; in the expected new tables it
     * shows up as NOT NULL PRIMARY KEY.
     */
    private static final ColumnDefinition REF_KEY = define(binary(16), false, true, null, null);
    /**
     * Sixteen bytes, each set to 0x11 by the static block; ID_CONST is the text the transfers are
     * expected to render for this array, with a ":binary(16)" type suffix.
     */
    private static final byte[] ID = new byte[16];
    private static final String ID_CONST = "0x" + Strings.repeat("11", 16) + ":binary(16)";

    static {
        Arrays.fill(ID, (byte) 0x11);
    }

    /**
     * Attribute definitions take a DataTypeList, so each single type is wrapped into a list.
     */
    private static DataTypeList types(DataType type) {
        return DataTypeList.typeList(type);
    }

    /**
     * Every test in this class builds for MS SQL Server, with an empty fourth list in the
     * ChangesModel.
     */
    private static MigrationModel build(EntitiesModel source, EntitiesModel target, InMemorySqlDataSource db,
            Migration... migrations) {
        return MigrationFixture.build(new ChangesModel(source, target, Arrays.asList(migrations), ImmutableList.of()),
                db, DatabaseType.MS_SQL_SERVER);
    }

    /** toString of each item, sorted (for sets), with the random temporary table name made fixed. */
    private static List<String> sorted(Collection<?> items) {
        // The regex strips the 32 lowercase hex digits after "_tempTable", so "_tempTable" plus 32
        // hex digits compares equal to "_tempTable"; sorting removes set iteration order from the
        // comparison.
        return items.stream().map(i -> i.toString().replaceAll("_tempTable[0-9a-f]{32}", "_tempTable")).sorted()
                .collect(Collectors.toList());
    }

    /** The column values a server-side transfer writes for a source row that answers the given columns. */
    private static List<String> columnValues(TableTransfer transfer, Map<Column<?>, Object> row) {
        // The stub fails the test if the transfer reads a column that is not in the map, so each
        // call also checks which source columns a transfer depends on.
        IRow sourceRow = new IRow() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getObject(Column<T> c) {
                assertTrue(row.containsKey(c), "unexpected column " + c);
                return (T) row.get(c);
            }
        };
        // The transfer must be a TransferWithServerProcessing or the cast throws; each output
        // entry is "name=value", in getColumns order, with the value produced by applying that
        // column's function to the stub row.
        return ((TransferWithServerProcessing) transfer).getColumns().stream()
                .map(c -> c.getColumnName() + "=" + c.getTransfer().apply(sourceRow)).collect(Collectors.toList());
    }

    /**
     * Goods is new and gets one row per source document with a constant Qty, while Items is copied
     * through a filter.
     */
    @Test
    void childEntityGetsParentReferenceAndInternalKeyFromTheParentReference() {
        EntitiesModel src = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
        Entity sDoc = src.addEntity("Doc");
        Attribute sId = sDoc.addRefSelf("ID");
        // Items is a child of Doc in the source; later calls reach the child entity through
        // sQty.getEntity().
        Attribute sQty = src.addChildEntity(sDoc, "Items").addAttribute("Qty", types(DataType.numeric(10, 0)), false);
        EntitiesModel tgt = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
        Entity tDoc = tgt.addEntity("Doc");
        Attribute tId = tDoc.addRefSelf("ID");
        // Goods exists only in the target model; Items exists in both models.
        Entity goods = tgt.addChildEntity(tDoc, "Goods");
        Attribute gQty = goods.addAttribute("Qty", types(DataType.numeric(10, 0)), false);
        Entity items = tgt.addChildEntity(tDoc, "Items");
        Attribute iQty = items.addAttribute("Qty", types(DataType.numeric(10, 0)), false);
        FromEntityReference doc = RowSources.fromEntity(sDoc);
        // A second, separate reference to the same Doc entity, used as the Goods migration's
        // source.
        FromEntityReference parent = RowSources.fromEntity(sDoc);
        FromEntityReference item = RowSources.fromEntity(sQty.getEntity());
        // new Goods: one row per document, keys numbered per parent; Items: copied (filtered) with their own keys
        MigrationModel model = build(src, tgt, new InMemorySqlDataSource().add(table("_Doc", "_IDRRef", REF_KEY)).add(
                        table("_Doc_Items", "_Doc_IDRRef", binary(16), "_KeyField", binary(4), "_Qty", numeric(10, 0))),
                new Migration(tDoc, doc).map(tId, attribute(doc, sId)),
                new Migration(goods, parent).map(gQty, new NumericConstExpression(BigDecimal.TEN))
                        .withParentReference(attribute(parent, sId)),
                new Migration(items, item).map(iQty, attribute(item, sQty))
                        .withParentReference(new ParentRefExpression(item)).withFilter(isNull(attribute(item, sQty))));

        // Both child tables get _Doc_IDRRef and a binary(4) _KeyField under a unique clustered
        // index; Goods' Qty takes DEFAULT 10 from the constant mapping.
        assertEquals(ImmutableList.of(
                "NewTable{_Doc_Goods_NO, columns=[_Doc_IDRRef binary(16) NOT NULL, _KeyField binary(4) NOT NULL, "
                        + "_Qty numeric(10,0) NOT NULL DEFAULT 10:numeric(2,0)], "
                        + "clusteredIndex=unique _Doc_Goods_S_KIDX_NO[_Doc_IDRRef, _KeyField]}",
                "NewTable{_Doc_Items_NO, columns=[_Doc_IDRRef binary(16) NOT NULL, _KeyField binary(4) NOT NULL, "
                        + "_Qty numeric(10,0) NOT NULL], "
                        + "clusteredIndex=unique _Doc_Items_S_KIDX_NO[_Doc_IDRRef, _KeyField]}"),
                sorted(model.getSchemaCreation().getNewTables()));
        List<TableTransfer> transfers = model.getDataTransfer().getTableTransfers();
        // Items is copied inside the database, and its filter becomes the WHERE clause; Goods is
        // filled through a row numerator over document IDs with one group key.
        assertEquals(ImmutableList.of(
                "InDatabaseTransfer{_Doc_Items_NO[_Doc_IDRRef, _KeyField, _Qty] <- "
                        + "SELECT _Doc_IDRRef = _Doc_Items._Doc_IDRRef, _KeyField = _Doc_Items._KeyField, "
                        + "_Qty = _Doc_Items._Qty FROM _Doc_Items WHERE isNull(_Doc_Items._Qty)}",
                "TransferWithServerProcessing{_Doc_Goods_NO <- rowNumerator(sqlSource(SELECT __col1 = _Doc._IDRRef "
                        + "FROM _Doc, params=[]), 1 group keys, <start number>), "
                        + "columns=[_Doc_IDRRef=<function>, _KeyField=<function>]}"),
                sorted(transfers));
        // Only the Goods transfer uses server processing, so the first match is that transfer.
        TableTransfer goodsTransfer = transfers.stream().filter(t -> t instanceof TransferWithServerProcessing)
                .findFirst().get();
        // Worked example: a source row with __col1 = ID and row number 3 produces _Doc_IDRRef =
        // ID_CONST and _KeyField = 0x00000003 as a binary(4) value.
        assertEquals(ImmutableList.of("_Doc_IDRRef=" + ID_CONST, "_KeyField=0x00000003:binary(4)"),
                columnValues(goodsTransfer, ImmutableMap.of(Columns.sqlColumn(name("__col1"), byte[].class), ID,
                        Columns.rowNumber(), 3)));
    }

    /**
     * A named row source over a query becomes a temporary table, which is filled before the target
     * table and dropped during clear.
     */
    @Test
    void namedRowSourceIsATemporaryTableFilledFirstAndDroppedInClear() {
        EntitiesModel src = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
        Entity sDoc = src.addEntity("Doc");
        Attribute sId = sDoc.addRefSelf("ID");
        Attribute sName = sDoc.addAttribute("Name", types(DataType.string(25, true)), false);
        EntitiesModel tgt = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
        Entity tDoc = tgt.addEntity("Doc");
        Attribute tId = tDoc.addRefSelf("ID");
        Attribute tName = tDoc.addAttribute("Name", types(DataType.string(25, true)), false);
        FromEntityReference doc = RowSources.fromEntity(sDoc);
        NamedRowSourceDefinition named = RowSources.named("N", RowSources.fromQuery(new Query(ImmutableList.of(
                new QueryColumn("I", attribute(doc, sId)), new QueryColumn("S", attribute(doc, sName))),
                doc, null, ImmutableList.of(), null)));
        MigrationModel model = build(src, tgt,
                new InMemorySqlDataSource().add(table("_Doc", "_IDRRef", REF_KEY, "_Name", nvarchar(25))),
                new Migration(tDoc, named).map(tId, column(named, "I")).map(tName, column(named, "S")));

        // The check splits the whole model text on non-word characters, keeps the words that start
        // with "_tempTable" and strips a trailing "NG". Exactly one distinct name must remain, so
        // schema, transfers and clear all refer to the same temporary table.
        assertEquals(1, Arrays.stream(model.toString().split("[^\\w]")).filter(w -> w.startsWith("_tempTable"))
                .map(w -> w.replaceAll("NG$", "")).distinct().count(), "one temporary table name");
        assertEquals(ImmutableList.of(
                "NewTable{_Doc_NO, columns=[_IDRRef binary(16) NOT NULL PRIMARY KEY, _Name nvarchar(25) NOT NULL], "
                        + "clusteredIndex=null}",
                "NewTable{_tempTable, columns=[_col0 binary(16) NOT NULL, _col1 nvarchar(25) NOT NULL], "
                        + "clusteredIndex=null}"),
                sorted(model.getSchemaCreation().getNewTables()));
        List<TableTransfer> transfers = model.getDataTransfer().getTableTransfers();
        // The inner select that the temporary table's fill reads as a subquery.
        String query = "(SELECT __col0 = _Doc._IDRRef, __col1 = _Doc._Name FROM _Doc)";
        String id = "__col1 = " + query + ".__col0", name = "__col2 = " + query + ".__col1";
        // the server-side select lists its generated columns in hash order, which differs between runs
        List<String> fill = transfers.stream().map(t -> sorted(ImmutableList.of(t)).get(0)).collect(Collectors.toList());
        // Either order of the two generated columns is accepted; on failure, the actual string is
        // shown as the assertion message.
        assertTrue(ImmutableList.of(id + ", " + name, name + ", " + id).stream().anyMatch(columns -> fill.get(0).equals(
                "TransferWithServerProcessing{_tempTable <- sqlSource(SELECT " + columns + " FROM " + query
                        + ", params=[]), columns=[_col0=<function>, _col1=<function>]}")), fill.get(0));
        // The second transfer copies from the temporary table into the new _Doc_NO table.
        assertEquals("InDatabaseTransfer{_Doc_NO[_IDRRef, _Name] <- "
                        + "SELECT _IDRRef = _tempTable._col0, _Name = _tempTable._col1 FROM _tempTable}", fill.get(1));
        // Worked example: __col1 = ID and __col2 = "Ann" give _col0 = ID_CONST and _col1 = 'Ann',
        // typed nchar(3) here.
        assertEquals(ImmutableList.of("_col0=" + ID_CONST, "_col1='Ann':nchar(3)"), columnValues(transfers.get(0),
                ImmutableMap.of(Columns.sqlColumn(name("__col1"), byte[].class), ID,
                        Columns.sqlColumn(name("__col2"), String.class), "Ann")));
        // Clear drops both the old _Doc table, renamed to _Doc_OO, and the temporary table.
        assertEquals(ImmutableList.of("drop table _Doc_OO", "drop table _tempTable"),
                sorted(model.getClear().getDeletedObjects()));
    }

    /**
     * Column definitions come from the database, not the source model, and a table or column
     * absent from the database makes the build throw.
     */
    @Test
    void databaseDefinitionsAreUsedAndMissingTablesOrColumnsStopTheBuild() {
        EntitiesModel src = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
        Entity sDoc = src.addEntity("Doc");
        Attribute sId = sDoc.addRefSelf("ID");
        Attribute sName = sDoc.addAttribute("Name", types(DataType.string(10, true)), false);
        EntitiesModel tgt = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
        Entity tDoc = tgt.addEntity("Doc");
        FromEntityReference doc = RowSources.fromEntity(sDoc);
        // One migration is reused for all three builds; the target attributes are added inline
        // while it is mapped.
        Migration widen = new Migration(tDoc, doc).map(tDoc.addRefSelf("ID"), attribute(doc, sId))
                .map(tDoc.addAttribute("Name", types(DataType.string(25, true)), false), attribute(doc, sName));

        // the model widens _Name from nvarchar(10) to nvarchar(25), but the database has nvarchar(25) already
        MigrationModel model = build(src, tgt, new InMemorySqlDataSource().add(
                table("_Doc", "_IDRRef", REF_KEY, "_Name", define(nvarchar(25), false, false, null, null))), widen);
        // With nothing to widen, the only output is the view over the existing _Doc table.
        assertEquals("SchemaCreation{newTables=[], changedTables=[], views=[CREATE VIEW _DocNG (_IDRRef, _Name) AS "
                + "SELECT _IDRRef = _Doc._IDRRef, _Name = _Doc._Name FROM _Doc]}",
                model.getSchemaCreation().toString());
        // Because the database already matches, there is nothing to transfer and nothing to drop.
        assertEquals(ImmutableList.of(), model.getDataTransfer().getTableTransfers());
        assertEquals(ImmutableList.of(), model.getClear().getDeletedObjects());

        // An empty data source yields this exact message; the assertions compare the full text, so
        // any change in wording breaks them.
        assertEquals("DbSpace does not correct for database: table _Doc not found", assertThrows(
                MigrationBuilderException.class,
                () -> build(src, tgt, new InMemorySqlDataSource(), widen)).getMessage());
        // Here the table exists but lacks the _Name column the model expects.
        assertEquals("DbSpace does not correct for database: table _Doc does not have column _Name",
                assertThrows(MigrationBuilderException.class, () -> build(src, tgt,
                        new InMemorySqlDataSource().add(table("_Doc", "_IDRRef", REF_KEY)), widen)).getMessage());
    }

    /**
     * The Doc table is rebuilt with the new mode's types, and the existing indexes are renamed to
     * the new mode's names.
     */
    @Test
    void compatibilityModeChangeGivesTypesAndIndexNamesOfTheNewMode() {
        // Index 0 is the source model in VERSION_8_3_7 and index 1 is the target in
        // VERSION_8_3_11; the loop builds the same entities in both.
        EntitiesModel[] models = {new EntitiesModel(CompatibilityMode.VERSION_8_3_7),
                new EntitiesModel(CompatibilityMode.VERSION_8_3_11)};
        Entity[] docs = new Entity[2];
        Entity[] goods = new Entity[2];
        for (int i = 0; i < 2; i++) {
            docs[i] = models[i].addEntity("Doc");
            docs[i].addRefSelf("ID");
            Attribute date = docs[i].addAttribute("Date", types(DataType.dateTime()), false);
            docs[i].addIndex("ByDate", false, false, false, date);
            // Memo is a string of length 0; the database holds it as ntext and the new table as
            // nvarchar(max).
            docs[i].addAttribute("Memo", types(DataType.string(0, true)), false);
            goods[i] = models[i].addChildEntity(docs[i], "Goods");
            goods[i].addAttribute("Qty", types(DataType.numeric(10, 0)), false);
        }
        FromEntityReference doc = RowSources.fromEntity(docs[0]);
        // the filter makes _Doc a new table; _Doc_Goods stays
        Migration docMigration = new Migration(docs[1], doc)
                .withFilter(isNull(attribute(doc, docs[0].getAttributes().get(1))));
        for (int i = 0; i < 3; i++)
            docMigration.map(docs[1].getAttributes().get(i), attribute(doc, docs[0].getAttributes().get(i)));
        FromEntityReference item = RowSources.fromEntity(goods[0]);
        // Goods only maps Qty and takes its parent reference from the source row.
        Migration goodsMigration = new Migration(goods[1], item).withParentReference(new ParentRefExpression(item))
                .map(goods[1].getAttributes().get(0), attribute(item, goods[0].getAttributes().get(0)));
        // The database index names differ from the target names; the commit must rename them.
        MigrationModel model = build(models[0], models[1], new InMemorySqlDataSource()
                        .add(table("_Doc", "_IDRRef", REF_KEY, "_Date", datetime(), "_Memo", ntext()))
                        .add(table("_Doc_Goods", "_Doc_IDRRef", binary(16), "_KeyField", binary(4),
                                "_Qty", numeric(10, 0)))
                        .add(index("_Doc_ByDate_T", "_Doc", false, false, "_Date"))
                        .add(index("_Doc_Goods_IntKeyInd", "_Doc_Goods", true, true, "_Doc_IDRRef", "_KeyField")),
                docMigration, goodsMigration);

        // Only _Doc is recreated: datetime becomes datetime2(0) and ntext becomes nvarchar(max).
        assertEquals(ImmutableList.of("NewTable{_Doc_NO, columns=[_IDRRef binary(16) NOT NULL PRIMARY KEY, "
                        + "_Date datetime2(0) NOT NULL, _Memo nvarchar(max) NOT NULL], clusteredIndex=null}"),
                sorted(model.getSchemaCreation().getNewTables()));
        assertEquals(ImmutableList.of("index _Doc_1_NO on _Doc_NO[_Date]"),
                sorted(model.getIndexCreation().getNewIndexes()));
        // The tables are swapped, the old index gets _OO, the new index loses _NO, and the kept
        // Goods key index takes the _Doc_Goods_S_KIDX name also seen for child tables in the first
        // test.
        assertEquals("Commit{renames=[rename table _Doc -> _Doc_OO, rename table _Doc_NO -> _Doc, "
                + "rename index _Doc_OO._Doc_ByDate_T -> _Doc_ByDate_T_OO, rename index _Doc._Doc_1_NO -> _Doc_1, "
                + "rename index _Doc_Goods._Doc_Goods_IntKeyInd -> _Doc_Goods_S_KIDX], clusteredIndexChanges=[]}",
                model.getCommit().toString());
        // The Goods table is kept as is, so only the old Doc table is dropped.
        assertEquals(ImmutableList.of("drop table _Doc_OO"), sorted(model.getClear().getDeletedObjects()));
    }
}
