/*
 * Checks the naming services that turn entities, attributes and indexes into database identifiers.
 * TableNamesService joins a child's name to its parent's and appends a locality suffix for
 * entities with an extension zone. ColumnNamesService adds kind suffixes for composite types.
 * IndexNamesService builds on the table names and changes its shortening and suffixes with the
 * compatibility mode.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming;

import static com._1c.dmf.model.entities.CompatibilityMode.VERSION_8_3_10;
import static com._1c.dmf.model.entities.CompatibilityMode.VERSION_8_3_11;
import static com._1c.dmf.model.entities.DataType.*;
import static com._1c.dmf.model.entities.DataTypeList.typeList;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.*;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.ExtZone;
import com.google.inject.Guice;
import org.junit.jupiter.api.Test;

import java.util.stream.Collectors;
import java.util.stream.Stream;

class NamesServicesTest {
  private final EntitiesModel model = new EntitiesModel(VERSION_8_3_11);
  private final Entity doc = model.addEntity("Doc");
  private final Attribute docId = doc.addRefSelf("ID");
  /**
   * Extension zone 100 is what gives this entity a locality suffix; Doc has none.
   */
  private final Entity local = model.addEntity("Loc").setExtZone(new ExtZone(100));
  private final TableNamesService tables = new TableNamesService();
  private final ColumnNamesService columns = new ColumnNamesService();
  /**
   * Guice builds IndexNamesService with TableNamesService behind its table-name interface, so
   * index names reuse the same table names and locality suffixes.
   */
  private final IndexNamesService indexes = Guice.createInjector(
      b -> b.bind(ITableNamesService.class).to(TableNamesService.class)).getInstance(IndexNamesService.class);

  @Test
  void tableNameJoinsParentAndAddsBase32LocalitySuffix() {
    Entity lines = model.addChildEntity(doc, "Lines");
    assertEquals("_Doc", tables.table(doc).toString());
    assertEquals("_Doc_Lines", tables.table(lines).toString());
    assertEquals("", tables.localitySuffix(doc));
    // Base 32 of 100 is 3·32 + 4, written "34" after X. The plain table name keeps the suffix at
    // its end.
    assertEquals("X34", tables.localitySuffix(local));
    assertEquals("_Loc", tables.tableWithoutLocalitySuffix(local));
    assertEquals("_LocX34", tables.table(local).toString());
  }

  @Test
  void columnNamesGetKindSuffixesOnlyForCompositeTypes() {
    Attribute owner = doc.addAttribute("Owner", typeList(refOne("Org")), false);
    Attribute any = doc.addAttribute("Any", typeList(refAny()), false);
    Attribute val = doc.addAttribute("Val", typeList(undefined(), bool(), numeric(5, 0), dateTime(), string(9, true),
        binary(4), rowVersion(), refAny()), true);
    // A single-entity reference gets only the RRef suffix, while refAny alone gets TRef and RRef
    // with no underscore. The composite Val gets an underscore and a suffix per kind, and two of
    // the kinds share _N.
    assertEquals("_OwnerRRef", columns.attribute(owner, DataTypeColumnKind.REF_ID).toString());
    assertEquals("_AnyTRef _AnyRRef", names(any, DataTypeColumnKind.REF_TABLE_ID, DataTypeColumnKind.REF_ID));
    assertEquals("_Val_TYPE _Val_L _Val_V _Val_N _Val_N _Val_S _Val_T _Val_B _Val_RTRef _Val_RRRef",
        names(val, DataTypeColumnKind.values()));
    // The parent reference column joins the parent table's name with the ID attribute and the RRef
    // suffix.
    assertEquals("_Doc_IDRRef", columns.parentReference(docId).toString());
  }

  private String names(Attribute attribute, DataTypeColumnKind... kinds) {
    return Stream.of(kinds).map(k -> columns.attribute(attribute, k).toString()).collect(Collectors.joining(" "));
  }

  @Test
  void parentSeparatorNameAcceptsOnlySingleSupportedTypesAndRefOne() {
    // A single numeric separator keeps the bare attribute name, and a single-entity reference adds
    // RRef.
    assertEquals("_Area", columns.parentSeparator(doc.addAttribute("Area", typeList(numeric(7, 0)), false)).toString());
    assertEquals("_OrgRRef", columns.parentSeparator(doc.addAttribute("Org", typeList(refOne("Org")), false)).toString());
    // A composite type, a binary and refAny are all rejected as separators.
    for (Attribute bad : asList(doc.addAttribute("C", typeList(string(5, true), bool()), false),
        doc.addAttribute("B", typeList(binary(8)), false), doc.addAttribute("R", typeList(refAny()), false))) {
      assertThrows(IllegalArgumentException.class, () -> columns.parentSeparator(bad), bad.getName());
    }
  }

  @Test
  void keyAndHashIndexNamesDependOnCompatibilityMode() {
    Entity parent = model.addEntity("VeryLongDocumentName42");
    parent.addRefSelf("ID");
    Entity child = model.addChildEntity(parent, "TabularSection7");
    // In 8.3.10 the parent and child names are shortened with their trailing digits kept, and the
    // suffix is _IntKeyInd. In 8.3.11 the full names are joined and the suffix is _S_KIDX.
    assertEquals("_VeryLongDo42_TabularSect7_IntKeyInd", indexes.internalKeyIndex(child, VERSION_8_3_10).toString());
    assertEquals("_VeryLongDocumentName42_TabularSection7_S_KIDX",
        indexes.internalKeyIndex(child, VERSION_8_3_11).toString());
    // In 8.3.10 the hash index names drop the locality suffix. In 8.3.11 they add _S_ and end with
    // X34.
    assertEquals("_LocHPK _LocPK", indexes.hashIndex(local, VERSION_8_3_10) + " " + indexes.hashRefIndex(local, VERSION_8_3_10));
    assertEquals("_Loc_S_HPKX34 _Loc_S_PKX34",
        indexes.hashIndex(local, VERSION_8_3_11) + " " + indexes.hashRefIndex(local, VERSION_8_3_11));
    // Index position 0 is written as 1, followed by the locality suffix.
    assertEquals("_Loc_1X34", indexes.index(local, 0).toString());
  }

  @Test
  void modelIndexNameUsesNameDigestsAndTypeSuffixes() {
    Entity child = model.addChildEntity(doc, "LinesOfTheDocument2024");
    Attribute name = child.addAttribute("Name", typeList(string(5, true)), false);
    // The long child name is shortened with its digits kept. The index name follows as _ByName,
    // and then a letter suffix built from the given data type kinds.
    assertEquals("_Doc_LinesOfT2024_ByName_ELNTSBVR", indexes.index(child.addIndex("ByName", false, false, false, name),
        asList(DataTypeKind.values())).toString());
    // With no kinds given, the name has no type suffix.
    assertEquals("_Doc_ByID", indexes.index(doc.addIndex("ByID", true, true, true, docId), emptyList()).toString());
  }
}
