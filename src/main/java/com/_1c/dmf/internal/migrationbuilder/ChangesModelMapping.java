/*
 * Records how a changes model's entities, attributes and separators map onto database tables and
 * columns, and answers lookups over those mappings while a migration is built. The registration
 * methods fill a set of maps keyed by table or by column. Nearly every column given a role also
 * gets a TypesAndKind entry, and the query methods filter columns by that entry's kind. Order of
 * calls matters: mapAsSeparator needs the attribute's columns from attributeMapTo first, and
 * getRefSelfColumn needs both the entity's table and its self-reference attribute's columns.
 */
package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.evaluation.InternalKeyColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.ParentRefColumnInfo;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.SeparatorInfo;
import com._1c.dmf.model.rowsources.RowSourceWithColumns;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/** Implementation of {@link IChangesModelMapping} */
public class ChangesModelMapping implements IChangesModelMapping {

	/**
	 * Two-way link between entities and tables; getEntityByTable reads the inverse view, and
	 * HashBiMap.put throws IllegalArgumentException when the table is already bound to a different
	 * entity.
	 */
	private final BiMap<Entity, IDbTable> dbTablesByEntities = HashBiMap.create();
	/**
	 * Types and kind per column; filled by every column-registering method except hashMapTo, and
	 * read through get(column).kind by all kind filters, so any column reaching those filters must
	 * have been registered through one of them.
	 */
	private final Map<IDbColumn, TypesAndKind> columnKindMap = Maps.newHashMap();
	/**
	 * One attribute may own several columns, told apart by their kind in columnKindMap;
	 * ArrayListMultimap keeps insertion order and keeps duplicate entries.
	 */
	private final ListMultimap<Attribute, IDbColumn> attributeToColumnMap = ArrayListMultimap.create();
	/**
	 * Reverse of attributeToColumnMap, one attribute per column; a later registration of the same
	 * column replaces the earlier attribute here.
	 */
	private final Map<IDbColumn, Attribute> columnToAttributeMap = Maps.newHashMap();
	/**
	 * Built as HashBiMap although typed as Map, so a column can serve only one table here; putting
	 * the same column for a second table throws IllegalArgumentException.
	 */
	private final Map<IDbTable, IDbColumn> hashColumnMap = HashBiMap.create();
	/**
	 * Also a HashBiMap, which lets isInternalKey answer containsValue through the inverse index.
	 */
	private final Map<IDbTable, IDbColumn> internalKeyColumnMap = HashBiMap.create();
	/**
	 * Also a HashBiMap; isParentReference relies on containsValue over it.
	 */
	private final Map<IDbTable, IDbColumn> parentReferenceColumnMap = HashBiMap.create();
	/**
	 * Columns registered through parentSeparatorMapTo only; each of them is also in
	 * independentSeparators.
	 */
	private final Set<IDbColumn> parentSeparators = Sets.newHashSet();
	/**
	 * Marks which entries of separators are independent; getIndependentSeparatorColumns filters by
	 * it.
	 */
	private final Set<IDbColumn> independentSeparators = Sets.newHashSet();
	/**
	 * Target-side separator columns per table in registration order; separatorsMap gives each
	 * one's separator id.
	 */
	private final ListMultimap<IDbTable, IDbColumn> separators = ArrayListMultimap.create();
	private final ListMultimap<IDbTable, IDbColumn> sourceSeparators = ArrayListMultimap.create();
	/**
	 * Separator id per target-side separator column; mapAsSeparator uses it to detect a column
	 * claimed by two separators.
	 */
	private final Map<IDbColumn, UUID> separatorsMap = Maps.newHashMap();
	/**
	 * Separator id per source-side column, the counterpart of sourceSeparators.
	 */
	private final Map<IDbColumn, UUID> sourceSeparatorsMap = Maps.newHashMap();
	/**
	 * Named source to table, each name registered at most once.
	 */
	private final Map<String, IDbTable> namedSourceMap = Maps.newHashMap();
	/**
	 * Temporary table to the row source that fills it, each table at most once.
	 */
	private final Map<IDbTable, RowSourceWithColumns> tableSourcesMap = Maps.newHashMap();
	/**
	 * Column to the name of its column in the row source.
	 */
	private final Map<IDbColumn, String> dbColumnRowSourceMap = Maps.newHashMap();

	/**
	 * Replaces the table of an entity already mapped; binding a table that another entity holds
	 * throws from the BiMap.
	 */
	@Override
	public void entityMapTo(Entity entity, IDbTable dbTable) {
		Preconditions.checkNotNull(entity, "entity must not be null");
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		this.dbTablesByEntities.put(entity, dbTable);
	}

	/**
	 * The stored types come from the attribute itself, not from the caller; calling twice with the
	 * same pair lists the column twice under the attribute.
	 */
	@Override
	public void attributeMapTo(IDbColumn column, Attribute attribute, DataTypeColumnKind columnKind) {
		Preconditions.checkNotNull(column, "column must not be null");
		Preconditions.checkNotNull(attribute, "attribute must not be null");
		Preconditions.checkNotNull(columnKind, "columnKind must not be null");
		this.columnKindMap.put(column, new TypesAndKind(attribute.getTypes(), columnKind));
		this.attributeToColumnMap.put(attribute, column);
		this.columnToAttributeMap.put(column, attribute);
	}

	/**
	 * Marks every column of an attribute already registered by attributeMapTo as a separator of
	 * dbTable. Example: attribute with columns A and B, separator S, independent, table present in
	 * source: both go into separators and separatorsMap under S, into independentSeparators, and
	 * into the source maps. A second call with S skips both; a call with another id T throws on A.
	 */
	@Override
	public void mapAsSeparator(IDbTable dbTable, SeparatorInfo separatorInfo) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(separatorInfo, "separatorInfo must not be null");
		// Building the message reads the attribute's entity, so the attribute itself must be
		// non-null here.
		Preconditions.checkArgument(
				this.attributeToColumnMap.containsKey(separatorInfo.getAttribute()),
				"This mapping must contain mapping for attribute \"%s\" of entity \"%s\"",
				separatorInfo.getAttribute(), separatorInfo.getAttribute().getEntity());
		for (IDbColumn column : this.attributeToColumnMap.get(separatorInfo.getAttribute())) {
			// a column already mapped to the same separator is skipped, to another one is an error
			if (this.separatorsMap.containsKey(column)) {
				if (!this.separatorsMap.get(column).equals(separatorInfo.getSeparatorId()))
					throw new MigrationBuilderException(IMessagesList.Messages.column_cannot_be_mapped_as_separator(column,
							dbTable, separatorInfo.getSeparatorId(), this.separatorsMap.get(column)));
				continue;
			}
			this.separators.put(dbTable, column);
			this.separatorsMap.put(column, separatorInfo.getSeparatorId());
			// Only independent separators on tables present in the source also become source
			// separators; dependent ones stay target-side.
			if (separatorInfo.isIndependent()) {
				this.independentSeparators.add(column);
				if (dbTable.presentInSource()) {
					this.sourceSeparators.put(dbTable, column);
					this.sourceSeparatorsMap.put(column, separatorInfo.getSeparatorId());
				}
			}
		}
	}

	/**
	 * Registers a separator that exists only on the source side, for a table absent from the
	 * source; it leaves separators and separatorsMap untouched, so only the source lookups and
	 * isSourceSeparator see the column.
	 */
	@Override
	public void mapSourceSeparator(IDbTable dbTable, IDbColumn column, UUID separatorId,
			DataTypeList types, DataTypeColumnKind columnKind) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(column, "column must not be null");
		Preconditions.checkNotNull(separatorId, "separatorId must not be null");
		Preconditions.checkNotNull(types, "types must not be null");
		Preconditions.checkNotNull(columnKind, "columnKind must not be null");
		Preconditions.checkArgument(!dbTable.presentInSource(),
				"dbTable \"%s\" must not present in source position", dbTable);
		// A column already known may be re-registered only with the same kind; its types are then
		// overwritten.
		Preconditions.checkArgument(
				!this.columnKindMap.containsKey(column)
						|| this.columnKindMap.get(column).kind.equals(columnKind),
				"Column \"%s\" already present in mapping and has another kind %s", column, columnKind);
		this.columnKindMap.put(column, new TypesAndKind(types, columnKind));
		this.sourceSeparators.put(dbTable, column);
		this.sourceSeparatorsMap.put(column, separatorId);
	}

	/**
	 * Types and kind come from ParentRefColumnInfo for the referenced table name rather than from
	 * the caller; a table keeps one such column, and a later call replaces it.
	 */
	@Override
	public void parentReferenceMapTo(IDbTable dbTable, IDbColumn dbColumn, String refTableName) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(refTableName), "refTableName must not be null or empty");
		ParentRefColumnInfo columnInfo = ParentRefColumnInfo.parentRefColumn(refTableName);
		this.columnKindMap.put(dbColumn, new TypesAndKind(columnInfo.getTypes(),
				columnInfo.getDataTypeColumnKind()));
		this.parentReferenceColumnMap.put(dbTable, dbColumn);
	}

	/**
	 * Lets callers test before getInternalKeyColumn, which throws for a table without one.
	 */
	@Override
	public boolean hasInternalKeyColumn(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		return this.internalKeyColumnMap.containsKey(dbTable);
	}

	@Override
	public boolean hasParentReferenceColumn(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		return this.parentReferenceColumnMap.containsKey(dbTable);
	}

	/**
	 * Types and kind come from the fixed InternalKeyColumnInfo.internalKeyColumn(); a later call
	 * for the same table replaces its column.
	 */
	@Override
	public void internalKeyMapTo(IDbTable dbTable, IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		InternalKeyColumnInfo columnInfo = InternalKeyColumnInfo.internalKeyColumn();
		this.columnKindMap.put(dbColumn, new TypesAndKind(columnInfo.getTypes(),
				columnInfo.getDataTypeColumnKind()));
		this.internalKeyColumnMap.put(dbTable, dbColumn);
	}

	/**
	 * Unlike mapAsSeparator, the column and its types are passed in directly and it is always
	 * counted as independent; a column already mapped to another id is re-pointed to separatorId,
	 * and repeat calls list it again under the table.
	 */
	@Override
	public void parentSeparatorMapTo(IDbTable dbTable, IDbColumn column, UUID separatorId,
			DataTypeList types, DataTypeColumnKind columnKind) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(column, "column must not be null");
		Preconditions.checkNotNull(separatorId, "separatorId must not be null");
		Preconditions.checkNotNull(types, "types must not be null");
		Preconditions.checkNotNull(columnKind, "columnKind must not be null");
		this.columnKindMap.put(column, new TypesAndKind(types, columnKind));
		this.parentSeparators.add(column);
		this.separators.put(dbTable, column);
		this.separatorsMap.put(column, separatorId);
		this.independentSeparators.add(column);
		// Same source-side copying rule as in mapAsSeparator.
		if (dbTable.presentInSource()) {
			this.sourceSeparators.put(dbTable, column);
			this.sourceSeparatorsMap.put(column, separatorId);
		}
	}

	/**
	 * Stores only the table-to-column link; the hash column gets no TypesAndKind entry here.
	 */
	@Override
	public void hashMapTo(IDbTable dbTable, IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		this.hashColumnMap.put(dbTable, dbColumn);
	}

	/**
	 * A second registration of the same name throws IllegalArgumentException instead of replacing
	 * it.
	 */
	@Override
	public void mapNamedSource(String name, IDbTable dbTable) {
		Preconditions.checkNotNull(name, "name must not be null");
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkArgument(!this.namedSourceMap.containsKey(name),
				"Named Source \"%s\" must not be present in mapping", name);
		this.namedSourceMap.put(name, dbTable);
	}

	/**
	 * Each table may be bound to one row source only; a repeat throws.
	 */
	@Override
	public void mapTableToRowSource(IDbTable dbTable, RowSourceWithColumns rowSource) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(rowSource, "rowSource must not be null");
		Preconditions.checkArgument(!this.tableSourcesMap.containsKey(dbTable),
				"DbTable \"%s\" must not be mapped to row source", dbTable);
		this.tableSourcesMap.put(dbTable, rowSource);
	}

	/**
	 * The column must be new to this mapping: one already registered by any method that sets a
	 * kind, or already bound to a source column, is rejected.
	 */
	@Override
	public void mapColumnToRowSource(IDbColumn dbColumn, String sourceColumnName, DataTypeList types,
			DataTypeColumnKind columnKind) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		Preconditions.checkNotNull(sourceColumnName, "sourceColumnName must not be null");
		Preconditions.checkNotNull(types, "types must not be null");
		Preconditions.checkNotNull(columnKind, "columnKind must not be null");
		Preconditions.checkArgument(!this.columnKindMap.containsKey(dbColumn),
				"DbColumn \"%s\" must not be present in mapping", dbColumn);
		Preconditions.checkArgument(!this.dbColumnRowSourceMap.containsKey(dbColumn),
				"DbColumn \"%s\" must not map to row source", dbColumn);
		this.columnKindMap.put(dbColumn, new TypesAndKind(types, columnKind));
		this.dbColumnRowSourceMap.put(dbColumn, sourceColumnName);
	}

	/**
	 * Throws IllegalArgumentException for an unmapped entity rather than returning null.
	 */
	@Override
	public IDbTable getTableByEntity(Entity entity) {
		Preconditions.checkNotNull(entity, "entity must not be null");
		Preconditions.checkArgument(this.dbTablesByEntities.containsKey(entity),
				"Entity \"%s\" must be present in mapping", entity);
		return this.dbTablesByEntities.get(entity);
	}

	/**
	 * Reads the inverse view of the entity BiMap, so the lookup costs the same as the forward one.
	 */
	@Override
	public Entity getEntityByTable(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkArgument(this.dbTablesByEntities.inverse().containsKey(dbTable),
				"DbTable \"%s\" does not map to entity", dbTable);
		return this.dbTablesByEntities.inverse().get(dbTable);
	}

	/**
	 * Iterables.find returns the first column in registration order whose kind matches and throws
	 * NoSuchElementException when none does, including for an unmapped attribute whose list is
	 * empty; hasColumnForAttribute tests the same condition first.
	 */
	@Override
	public IDbColumn getColumnByAttributes(Attribute attribute, DataTypeColumnKind columnKind) {
		Preconditions.checkNotNull(attribute, "attribute must not be null");
		Preconditions.checkNotNull(columnKind, "columnKind must not be null");
		List<IDbColumn> columns = this.attributeToColumnMap.get(attribute);
		return Iterables.find(columns, column -> columnKind.equals(this.columnKindMap.get(column).kind));
	}

	/**
	 * True only for columns registered through attributeMapTo; others are rejected.
	 */
	@Override
	public Attribute getAttributeForColumn(IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		Preconditions.checkArgument(this.columnToAttributeMap.containsKey(dbColumn),
				"DbColumn \"%s\" does not map to attribute", dbColumn);
		return this.columnToAttributeMap.get(dbColumn);
	}

	/**
	 * Pair with hasHashColumn, since this throws for a table without a hash column.
	 */
	@Override
	public IDbColumn getHashColumn(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkArgument(this.hashColumnMap.containsKey(dbTable),
				"DbTable \"%s\" has not hash column", dbTable);
		return this.hashColumnMap.get(dbTable);
	}

	@Override
	public boolean hasHashColumn(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		return this.hashColumnMap.containsKey(dbTable);
	}

	/**
	 * Throws IllegalArgumentException when internalKeyMapTo was never called for the table.
	 */
	@Override
	public IDbColumn getInternalKeyColumn(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkArgument(this.internalKeyColumnMap.containsKey(dbTable),
				"DbTable \"%s\" has not internal key column", dbTable);
		return this.internalKeyColumnMap.get(dbTable);
	}

	/**
	 * Throws IllegalArgumentException when parentReferenceMapTo was never called for the table.
	 */
	@Override
	public IDbColumn getParentReferenceColumn(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkArgument(this.parentReferenceColumnMap.containsKey(dbTable),
				"DbTable \"%s\" has not parent reference column", dbTable);
		return this.parentReferenceColumnMap.get(dbTable);
	}

	/**
	 * True only for columns registered through attributeMapTo, not for key, reference or
	 * source-only columns.
	 */
	@Override
	public boolean isAttribute(IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		return this.columnToAttributeMap.containsKey(dbColumn);
	}

	/**
	 * Searches the values, so the column is recognised whichever table owns it.
	 */
	@Override
	public boolean isInternalKey(IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		return this.internalKeyColumnMap.containsValue(dbColumn);
	}

	@Override
	public boolean isParentReference(IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		return this.parentReferenceColumnMap.containsValue(dbColumn);
	}

	/**
	 * Checks the parentSeparatorMapTo set only; separators from mapAsSeparator answer false.
	 */
	@Override
	public boolean isParentSeparator(IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		return this.parentSeparators.contains(dbColumn);
	}

	/**
	 * True for mapSourceSeparator columns and for independent or parent separators on tables
	 * present in the source.
	 */
	@Override
	public boolean isSourceSeparator(IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		return this.sourceSeparatorsMap.containsKey(dbColumn);
	}

	/**
	 * Both id and kind must match on the same target-side column; an unknown table yields an empty
	 * list and so false.
	 */
	@Override
	public boolean hasSeparatorColumn(IDbTable dbTable, DataTypeColumnKind columnKind, UUID separatorId) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(columnKind, "columnKind must not be null");
		Preconditions.checkNotNull(separatorId, "separatorId must not be null");
		return this.separators.get(dbTable).stream()
				.anyMatch(column -> separatorId.equals(this.separatorsMap.get(column))
						&& columnKind.equals(this.columnKindMap.get(column).kind));
	}

	/**
	 * Same filter as hasSeparatorColumn, but a miss throws MigrationBuilderException with the id,
	 * kind and table.
	 */
	@Override
	public IDbColumn getSeparatorColumn(IDbTable dbTable, DataTypeColumnKind columnKind, UUID separatorId) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(columnKind, "columnKind must not be null");
		Preconditions.checkNotNull(separatorId, "separatorId must not be null");
		return this.separators.get(dbTable).stream()
				.filter(column -> separatorId.equals(this.separatorsMap.get(column)))
				.filter(column -> columnKind.equals(this.columnKindMap.get(column).kind)).findAny()
				.orElseThrow(() -> new MigrationBuilderException(
						IMessagesList.Messages.separator_not_found(separatorId, columnKind, dbTable)));
	}

	/**
	 * Returns Guava's live list for the table, empty when unknown; changes made through it alter
	 * this mapping.
	 */
	@Override
	public List<IDbColumn> getSeparatorColumns(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		return this.separators.get(dbTable);
	}

	/**
	 * Builds a new list in registration order holding only the columns marked independent.
	 */
	@Override
	public List<IDbColumn> getIndependentSeparatorColumns(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		return this.separators.get(dbTable).stream().filter(this.independentSeparators::contains)
				.collect(Collectors.toList());
	}

	/**
	 * Accepts only parent separator columns, but reads the id from the shared separatorsMap.
	 */
	@Override
	public UUID getParentSeparatorIdForColumn(IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		Preconditions.checkArgument(this.parentSeparators.contains(dbColumn),
				"DbColumn \"%s\" is not parent separator column", dbColumn);
		return this.separatorsMap.get(dbColumn);
	}

	@Override
	public UUID getSourceSeparatorIdForColumn(IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		Preconditions.checkArgument(this.sourceSeparatorsMap.containsKey(dbColumn),
				"DbColumn \"%s\" is not source separator column", dbColumn);
		return this.sourceSeparatorsMap.get(dbColumn);
	}

	/**
	 * Searches only source-side columns and their ids; target-only separators are not found and
	 * lead to MigrationBuilderException.
	 */
	@Override
	public IDbColumn getSourceSeparatorColumn(IDbTable dbTable, DataTypeColumnKind columnKind,
			UUID separatorId) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(columnKind, "columnKind must not be null");
		Preconditions.checkNotNull(separatorId, "separatorId must not be null");
		return this.sourceSeparators.get(dbTable).stream()
				.filter(column -> separatorId.equals(this.sourceSeparatorsMap.get(column)))
				.filter(column -> columnKind.equals(this.columnKindMap.get(column).kind)).findAny()
				.orElseThrow(() -> new MigrationBuilderException(
						IMessagesList.Messages.separator_not_found(separatorId, columnKind, dbTable)));
	}

	/**
	 * One SeparatorColumnInfo per source-side column in registration order, carrying its id, kind
	 * and types; an unknown table gives an empty list.
	 */
	@Override
	public List<SeparatorColumnInfo> getSourceSeparationInfo(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		return this.sourceSeparators.get(dbTable).stream()
				.map(column -> SeparatorColumnInfo.separatorColumn(this.sourceSeparatorsMap.get(column),
						this.columnKindMap.get(column).kind, this.columnKindMap.get(column).dataTypes))
				.collect(Collectors.toList());
	}

	/**
	 * Throws IllegalArgumentException for a name never passed to mapNamedSource.
	 */
	@Override
	public IDbTable getTableForNamedSource(String name) {
		Preconditions.checkNotNull(name, "name must not be null");
		Preconditions.checkArgument(this.namedSourceMap.containsKey(name),
				"Named source \"%s\" does not present in mapping", name);
		return this.namedSourceMap.get(name);
	}

	/**
	 * Only tables bound by mapTableToRowSource are accepted.
	 */
	@Override
	public RowSourceWithColumns getRowSourceForTemporaryTable(IDbTable temporaryTable) {
		Preconditions.checkNotNull(temporaryTable, "temporaryTable must not be null");
		Preconditions.checkArgument(this.tableSourcesMap.containsKey(temporaryTable),
				"DbTable \"%s\" does not map to row source", temporaryTable);
		return this.tableSourcesMap.get(temporaryTable);
	}

	/**
	 * Only columns bound by mapColumnToRowSource are accepted.
	 */
	@Override
	public String getSourceColumnName(IDbColumn dbColumn) {
		Preconditions.checkNotNull(dbColumn, "dbColumn must not be null");
		Preconditions.checkArgument(this.dbColumnRowSourceMap.containsKey(dbColumn),
				"DbColumn \"%s\" does not map to source", dbColumn);
		return this.dbColumnRowSourceMap.get(dbColumn);
	}

	/**
	 * Chains table to entity, entity to its self-reference attribute, attribute to that
	 * attribute's REF_ID column; throws IllegalArgumentException when the table has no entity and
	 * NoSuchElementException when no REF_ID column is registered.
	 */
	@Override
	public IDbColumn getRefSelfColumn(IDbTable dbTable) {
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		return getColumnByAttributes(getEntityByTable(dbTable).getRefSelf(), DataTypeColumnKind.REF_ID);
	}

	/**
	 * Covers every column with a TypesAndKind entry, which excludes hash columns.
	 */
	@Override
	public DataTypeColumnKind getDataTypeColumnKind(IDbColumn column) {
		Preconditions.checkNotNull(column, "column must not be null");
		Preconditions.checkArgument(this.columnKindMap.containsKey(column),
				"DbColumn \"%s\" does not present in mapping", column);
		return this.columnKindMap.get(column).kind;
	}

	/**
	 * Returns the live multimap list in registration order; an unmapped attribute is rejected up
	 * front instead of yielding an empty list.
	 */
	@Override
	public List<IDbColumn> getColumnsForAttribute(Attribute attribute) {
		Preconditions.checkNotNull(attribute, "attribute must not be null");
		Preconditions.checkArgument(this.attributeToColumnMap.containsKey(attribute),
				"Attribute \"%s\" does not present in mapping", attribute);
		return this.attributeToColumnMap.get(attribute);
	}

	/**
	 * Returns false for an unmapped attribute, because the multimap yields an empty list.
	 */
	@Override
	public boolean hasColumnForAttribute(Attribute attribute, DataTypeColumnKind columnKind) {
		Preconditions.checkNotNull(attribute, "attribute must not be null");
		Preconditions.checkNotNull(columnKind, "columnKind must not be null");
		return this.attributeToColumnMap.get(attribute).stream()
				.anyMatch(column -> columnKind.equals(this.columnKindMap.get(column).kind));
	}

	/**
	 * Immutable pair of the data types and column kind recorded for one column; both parts are
	 * required.
	 */
	private static class TypesAndKind {
		private TypesAndKind(DataTypeList dataTypes, DataTypeColumnKind kind) {
			Preconditions.checkNotNull(dataTypes, "dataTypes must not be null");
			Preconditions.checkNotNull(kind, "kind must not be null");
			this.dataTypes = dataTypes;
			this.kind = kind;
		}

		private final DataTypeList dataTypes;
		private final DataTypeColumnKind kind;
	}
}
