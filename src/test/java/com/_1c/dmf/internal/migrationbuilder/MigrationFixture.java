/*
 * Gives tests ready-made entry points into the migration builder. The build method runs the whole
 * pipeline with the fixed LOCALE. The evaluationInjector method puts the evaluation, data type
 * mapping and DBMS feature modules around a hand-made changes model, using formats that differ
 * from LOCALE. The table and index methods turn plain strings into create-table and create-index
 * operators. No state is kept between calls; each call makes its own builder, models or injector.
 */
package com._1c.dmf.internal.migrationbuilder;

import static com._1c.dmf.sql.SqlIdentifier.name;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.locale.BoolFormat;
import com._1c.dmf.common.locale.LocaleOptions;
import com._1c.dmf.common.locale.NumericFormat;
import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeMappingModule;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.DbmsFeatureModule;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.EvaluationModule;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.operators.Column;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com._1c.dmf.sql.operators.CreateIndexOperator;
import com._1c.dmf.sql.operators.CreateTableOperator;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sqlframework.ISqlDataSource;

import com.google.common.collect.ImmutableList;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Shared test helpers: runs the builder as a caller does and describes database tables in few words. */
public final class MigrationFixture {
    /**
     * Booleans print as "true"/"false" and dates use the "yyyy-MM-dd HH:mm:ss" pattern. The build
     * method passes this one locale into every migration it builds, so tests never supply their
     * own.
     */
    public static final LocaleOptions LOCALE = new LocaleOptions(new BoolFormat("true", "false"),
            new NumericFormat(".", ",", 3, 3, "", "", "-", ""), "yyyy-MM-dd HH:mm:ss");

    private MigrationFixture() {
    }

    /**
     * Each call creates a new MigrationBuilder over a PreparedMigrationBuilderFactory, configures
     * it with the given database type and LOCALE, and returns only the migration model from the
     * result.
     */
    public static MigrationModel build(ChangesModel changes, ISqlDataSource database, DatabaseType databaseType) {
        return new MigrationBuilder(new PreparedMigrationBuilderFactory())
                .buildMigration(changes, database, new MigrationConfiguration(databaseType, LOCALE))
                .getMigrationModel();
    }

    /**
     * The evaluation wiring of PreparedMigrationBuilderFactory, with ref codes Doc=7, Cat=9, booleans "Yes"/"No",
     * numbers like "(1 23 456,5)" and dates like "31.12.2024 23:59".
     */
    public static Injector evaluationInjector(DatabaseType databaseType) {
        // The source model knows only the Doc ref code, while the target also knows Cat. Code
        // under test can therefore see a type that exists only on the target side.
        EntitiesModel source = new EntitiesModel(CompatibilityMode.VERSION_8_3_11).setRefCode("Doc", 7);
        EntitiesModel target = new EntitiesModel(CompatibilityMode.VERSION_8_3_11).setRefCode("Doc", 7)
                .setRefCode("Cat", 9);
        // The two empty lists leave the changes model with nothing beyond the source and target
        // entity models.
        ChangesModel changes = new ChangesModel(source, target, ImmutableList.of(), ImmutableList.of());
        // The bindings in this lambda give the evaluation modules their own boolean names, numeric
        // format and date pattern. They differ from LOCALE, so a test can tell which formatting
        // was used.
        return Guice.createInjector(b -> {
            b.bind(ChangesModel.class).toInstance(changes);
            b.bind(String.class).annotatedWith(TrueName.class).toInstance("Yes");
            b.bind(String.class).annotatedWith(FalseName.class).toInstance("No");
            b.bind(NumericFormat.class).toInstance(new NumericFormat(",", " ", 3, 2, "", "", "(", ")"));
            b.bind(String.class).annotatedWith(DateTimeFormat.class).toInstance("dd.MM.yyyy HH:mm");
        }, new DataTypeMappingModule(), new EvaluationModule(databaseType), new DbmsFeatureModule(databaseType));
    }

    /**
     * A table with columns given as pairs of name and SQL type or column definition:
     * {@code table("_T", "_A", integer(), "_B", define(integer(), false, true, null, null))}.
     */
    public static CreateTableOperator table(String tableName, Object... columnNamesAndTypes) {
        List<Column> columns = new ArrayList<>();
        // Arguments are read two at a time: a name, then its type. An odd count ends in an
        // ArrayIndexOutOfBoundsException on the last name, and a name that is not a String fails
        // the cast.
        for (int i = 0; i < columnNamesAndTypes.length; i += 2) {
            Object type = columnNamesAndTypes[i + 1];
            // A ready ColumnDefinition is used as given; any other value is cast to SqlType and
            // wrapped with define. A value that is neither throws ClassCastException.
            columns.add(SqlOperators.column(name((String) columnNamesAndTypes[i]), type instanceof ColumnDefinition
                    ? (ColumnDefinition) type : SqlOperators.define((SqlType) type)));
        }
        return SqlOperators.createTable(name(tableName), columns);
    }

    public static CreateIndexOperator index(String indexName, String tableName, boolean unique, boolean clustered,
            String... columnNames) {
        // Column names become SQL identifiers in the order given, so the index keys follow the
        // argument order.
        List<SqlIdentifier> columns = Arrays.stream(columnNames).map(SqlIdentifier::name).collect(Collectors.toList());
        return SqlOperators.createIndex(name(indexName), name(tableName), unique, clustered, columns);
    }
}
