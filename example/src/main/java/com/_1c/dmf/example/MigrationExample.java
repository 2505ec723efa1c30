/*
 * Builds a change set between two versions of an entity model and describes the database as
 * version 1 left it, as in-memory SQL operations. It then runs the migration builder once for each
 * DatabaseType value and prints every stage of the resulting MigrationModel. main drives the flow:
 * changes() produces the ChangesModel, database() supplies the tables typed for the current DBMS,
 * and print() writes each stage as labelled lines. The helpers catalog, copy and attribute find
 * attributes by name, so a target attribute gets a mapping from copy only when the source entity
 * has an attribute with the same name.
 */
package com._1c.dmf.example;

import static com._1c.dmf.model.entities.DataType.numeric;
import static com._1c.dmf.model.entities.DataType.refOne;
import static com._1c.dmf.model.entities.DataType.string;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static java.util.stream.Collectors.toSet;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.locale.BoolFormat;
import com._1c.dmf.common.locale.LocaleOptions;
import com._1c.dmf.common.locale.NumericFormat;
import com._1c.dmf.internal.migrationbuilder.MigrationBuilder;
import com._1c.dmf.internal.migrationbuilder.PreparedMigrationBuilderFactory;
import com._1c.dmf.migrationbuilder.IMigrationBuilder;
import com._1c.dmf.migrationbuilder.IMigrationBuilder.ExtendedMigrationModel;
import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.model.ControlStaticInfo;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.changes.Control;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.expressions.AdjustNumericExpression;
import com._1c.dmf.model.expressions.AdjustStringExpression;
import com._1c.dmf.model.expressions.ConcatExpression;
import com._1c.dmf.model.expressions.ConstExpression;
import com._1c.dmf.model.expressions.Expression;
import com._1c.dmf.model.expressions.Expressions;
import com._1c.dmf.model.expressions.NumericConstExpression;
import com._1c.dmf.model.expressions.StringConstExpression;
import com._1c.dmf.model.expressions.TryParseNumericExpression;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.model.query.Query;
import com._1c.dmf.model.rowsources.EntityReference;
import com._1c.dmf.model.rowsources.FixedData;
import com._1c.dmf.model.rowsources.RowSource;
import com._1c.dmf.model.rowsources.RowSources;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.operators.Column;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sql.types.mssql.MsSqlTypes;
import com._1c.dmf.sql.types.postgresql.PostgresqlTypes;
import com._1c.dmf.sqlframework.InMemorySqlDataSource;
import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The caller's part of a migration: the changes between two model versions, the database as it is now, one call of
 * the builder per DBMS, and a look at the resulting migration model.
 */
public final class MigrationExample {
    /**
     * The same builder and ChangesModel serve every database type. database(databaseType) creates
     * a new data source on each pass, so no DBMS sees the in-memory tables built for another.
     */
    public static void main(String[] args) {
        ChangesModel changes = changes();
        // One locale is shared by all runs. Booleans are written as true and false, and dates use
        // the yyyy-MM-dd HH:mm:ss pattern. The numeric format arguments are passed as given.
        LocaleOptions locale = new LocaleOptions(new BoolFormat("true", "false"),
                new NumericFormat(".", ",", 3, 3, "", "", "-", ""), "yyyy-MM-dd HH:mm:ss");
        IMigrationBuilder builder = new MigrationBuilder(new PreparedMigrationBuilderFactory());
        for (DatabaseType databaseType : DatabaseType.values()) {
            ExtendedMigrationModel result = builder.buildMigration(changes, database(databaseType),
                    new MigrationConfiguration(databaseType, locale));
            print(databaseType, result, changes);
        }
    }

    /**
     * Version 1: Customer (ID, Name), Product (ID, Name, Comment), Order (ID, Number string(10), Customer).
     * Version 2: Customer unchanged; Product gets Label = "Product " + Name and loses Comment; Order.Number becomes
     * numeric(10, 0); Currency is new, filled from fixed rows and indexed by Code. A critical control reports the
     * orders whose number is not a number.
     */
    static ChangesModel changes() {
        EntitiesModel source = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
        Entity customer = catalog(source, "Customer");
        // Index 1 picks Name, the second attribute catalog adds after ID. Reordering the calls in
        // catalog would put this index on a different attribute.
        customer.addIndex("ByName", false, false, false, customer.getAttributes().get(1));
        Entity product = catalog(source, "Product");
        // Comment exists only in the source model, so copy() never maps it and it has no
        // counterpart in version 2.
        product.addAttribute("Comment", typeList(string(100, true)), true);
        Entity order = source.addEntity("Order");
        order.addRefSelf("ID");
        order.addAttribute("Number", typeList(string(10, false)), false);
        order.addAttribute("Customer", typeList(refOne("Customer")), true);

        EntitiesModel target = new EntitiesModel(CompatibilityMode.VERSION_8_3_11);
        Entity newCustomer = catalog(target, "Customer");
        newCustomer.addIndex("ByName", false, false, false, newCustomer.getAttributes().get(1));
        Entity newProduct = catalog(target, "Product");
        // Label exists only in the target model. copy() leaves it unmapped, and the map call below
        // supplies its value.
        Attribute label = newProduct.addAttribute("Label", typeList(string(60, true)), false);
        Entity newOrder = target.addEntity("Order");
        newOrder.addRefSelf("ID");
        // copy() first maps Number by name from the string column. The later map call on orders
        // gives this numeric attribute its converting expression.
        Attribute newNumber = newOrder.addAttribute("Number", typeList(numeric(10, 0)), true);
        newOrder.addAttribute("Customer", typeList(refOne("Customer")), true);
        // Currency has no source entity and no table in database(), so all of its rows come from
        // the fixed data below.
        Entity currency = target.addEntity("Currency");
        Attribute code = currency.addAttribute("Code", typeList(string(3, false)), false);
        Attribute rate = currency.addAttribute("Rate", typeList(numeric(10, 4)), false);
        // In the test expectations, a true first flag of addIndex produces a unique index and a
        // true second flag produces a clustered index, so ByCode is unique and not clustered.
        currency.addIndex("ByCode", true, false, false, code);

        Migration customers = copy(newCustomer, customer);
        Migration products = copy(newProduct, product);
        // Label is "Product " followed by Name, adjusted to 60 characters. The prefix has 8
        // characters and Name has at most 50, so the longest value has 58 characters and fits.
        products.map(label, new AdjustStringExpression(new ConcatExpression(new StringConstExpression("Product "),
                attribute(products.getRowSource(), "Name")), 60, true));
        Migration orders = copy(newOrder, order);
        // The string Number is parsed as a numeric value and adjusted to 10 digits with scale 0,
        // which matches newNumber's numeric(10, 0). The control below reports the rows where this
        // parse yields null.
        orders.map(newNumber, new AdjustNumericExpression(
                new TryParseNumericExpression(attribute(orders.getRowSource(), "Number"), 0), 10, 0, false));
        // The column names and types repeat those of the Currency attributes. ImmutableMap keeps
        // insertion order, so each rateRow array lists Code first and Rate second, the same order
        // as the map.
        FixedData rates = RowSources.fixedData(
                ImmutableMap.of("Code", typeList(string(3, false)), "Rate", typeList(numeric(10, 4))),
                Arrays.asList(rateRow("EUR", "1.0000"), rateRow("USD", "0.9200"), rateRow("GBP", "1.1700")));
        Migration currencies = new Migration(currency, rates)
                .map(code, Expressions.column(rates, "Code"))
                .map(rate, Expressions.column(rates, "Rate"));

        // The control gets a row source of its own over the version-1 Order entity, so it checks
        // the data as it stands before migration.
        RowSource checked = RowSources.fromEntity(order);
        // The filter keeps only the rows whose Number fails to parse, so each reported row carries
        // the order ID and its unparsable number.
        Control numericNumbers = new Control(true, new ControlStaticInfo("ORDER_NUMBER_NOT_NUMERIC"), new Query(
                Arrays.asList(new Query.QueryColumn("Order", attribute(checked, "ID")),
                        new Query.QueryColumn("Number", attribute(checked, "Number"))), checked,
                Expressions.isNull(new TryParseNumericExpression(attribute(checked, "Number"), 0)),
                Collections.emptyList(), null));
        return new ChangesModel(source, target, Arrays.asList(customers, products, orders, currencies),
                Collections.singletonList(numericNumbers));
    }

    /** An entity with a reference to itself, ID, and a Name. */
    private static Entity catalog(EntitiesModel model, String entityName) {
        Entity entity = model.addEntity(entityName);
        entity.addRefSelf("ID");
        // string(50, true) corresponds to the nvarchar(50) or mvarchar(50) _Name column that
        // database() declares.
        entity.addAttribute("Name", typeList(string(50, true)), false);
        return entity;
    }

    /** A migration that fills each attribute of {@code target} from the source attribute of the same name. */
    private static Migration copy(Entity target, Entity source) {
        // Each mapping uses migration.getRowSource(), so every mapped expression refers to the
        // same row source the migration reads. Target attributes without a same-named source
        // attribute stay unmapped, and extra source attributes are ignored.
        Migration migration = new Migration(target, RowSources.fromEntity(source));
        for (Attribute attribute : target.getAttributes()) {
            if (source.getAttributes().stream().anyMatch(a -> a.getName().equals(attribute.getName())))
                migration.map(attribute, attribute(migration.getRowSource(), attribute.getName()));
        }
        return migration;
    }

    /** The attribute {@code attributeName} of the rows of an entity. */
    private static Expression attribute(RowSource entityRows, String attributeName) {
        // The cast requires an entity row source, so a FixedData source throws ClassCastException
        // here. If no attribute has the given name, get() throws NoSuchElementException.
        EntityReference rows = (EntityReference) entityRows;
        return Expressions.attribute(rows, rows.getEntity().getAttributes().stream()
                .filter(a -> a.getName().equals(attributeName)).findFirst().get());
    }

    /** The database as version 1 left it: the tables, columns and indexes the builder derives from the source model. */
    static InMemorySqlDataSource database(DatabaseType databaseType) {
        // Only MS_SQL_SERVER gets MsSqlTypes; every other DatabaseType value gets PostgresqlTypes.
        boolean ms = databaseType == DatabaseType.MS_SQL_SERVER;
        // Reference columns (_IDRRef, _CustomerRRef) are 16-byte binary on MS SQL Server and bytea
        // on PostgreSQL.
        SqlType ref = ms ? MsSqlTypes.binary(16) : PostgresqlTypes.bytea(true);
        SqlType name50 = ms ? MsSqlTypes.nvarchar(50) : PostgresqlTypes.mvarchar(50);
        SqlType number10 = ms ? MsSqlTypes.nchar(10) : PostgresqlTypes.mchar(10);
        SqlType comment100 = ms ? MsSqlTypes.nvarchar(100) : PostgresqlTypes.mvarchar(100);
        // Tables and columns carry a leading underscore, and reference columns end in RRef.
        // _Customer_1 mirrors the ByName index. No _Currency table exists because Currency is new
        // in version 2. column() flags make each _IDRRef a non-null primary key and leave
        // _CustomerRRef and _Comment nullable.
        return new InMemorySqlDataSource()
                .add(SqlOperators.createTable(name("_Customer"), Arrays.asList(
                        column("_IDRRef", ref, false, true), column("_Name", name50, false, false))))
                .add(SqlOperators.createIndex(name("_Customer_1"), name("_Customer"), false, false,
                        Collections.singletonList(name("_Name"))))
                .add(SqlOperators.createTable(name("_Order"), Arrays.asList(column("_IDRRef", ref, false, true),
                        column("_Number", number10, false, false), column("_CustomerRRef", ref, true, false))))
                .add(SqlOperators.createTable(name("_Product"), Arrays.asList(column("_IDRRef", ref, false, true),
                        column("_Name", name50, false, false), column("_Comment", comment100, true, false))));
    }

    /**
     * Prints one labelled line per item of each stage. Entities are tagged by comparing their
     * model with the change set's source model by identity.
     */
    static void print(DatabaseType databaseType, ExtendedMigrationModel result, ChangesModel changes) {
        MigrationModel model = result.getMigrationModel();
        System.out.println("=== " + databaseType + " ===");
        section("precondition", model.getPreconditionControl().getControlItems());
        section("new table", model.getSchemaCreation().getNewTables());
        section("changed table", model.getSchemaCreation().getChangedTables());
        section("view", model.getSchemaCreation().getViews());
        section("transfer", model.getDataTransfer().getTableTransfers());
        section("new index", model.getIndexCreation().getNewIndexes());
        section("control", model.getControl().getControlItems());
        section("rename", model.getCommit().getRenameOperations());
        section("clustered index change", model.getCommit().getChangedClusteredIndexes());
        section("delete", model.getClear().getDeletedObjects());
        // The entities are collected into a set, so section() sorts them and their order stays the
        // same from run to run.
        section("entity", result.getEntitiesInMigrationModel().stream().map(entity -> entity
                + (entity.getModel() == changes.getSource() ? " (source model)" : " (target model)")).collect(toSet()));
    }

    /** Prints one line per item: a list in the builder's order, a set sorted by text so that the output is stable. */
    private static void section(String label, Collection<?> items) {
        // The choice depends on the runtime type. The entity section passes the result of toSet
        // and is therefore sorted.
        Stream<String> lines = items.stream().map(String::valueOf);
        (items instanceof Set ? lines.sorted() : lines).forEach(line -> System.out.println(label + ": " + line));
    }

    /**
     * BigDecimal built from a string keeps its scale, so "0.9200" has scale 4, matching the
     * numeric(10, 4) type of Rate.
     */
    private static ConstExpression[] rateRow(String code, String rate) {
        return new ConstExpression[] {new StringConstExpression(code),
                new NumericConstExpression(new BigDecimal(rate))};
    }

    private static Column column(String columnName, SqlType type, boolean nullable, boolean primaryKey) {
        return SqlOperators.column(name(columnName), SqlOperators.define(type, nullable, primaryKey, null, null));
    }
}
