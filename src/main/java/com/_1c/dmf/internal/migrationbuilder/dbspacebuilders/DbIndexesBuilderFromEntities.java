/*
 * Builds database indexes for each non-temporary table that exists only at the builder's position,
 * deriving them from the entity mapped to that table. build filters the tables and passes each to
 * buildIndexesForEntity, which picks one of two strategies by compatibility mode: a direct path
 * that turns each entity index into one database index through makeDbIndex, or
 * buildIndexesCompatibleMode, which can split one entity index into several database indexes, one
 * per combination of per-type column groups of its attributes. In that second path,
 * createColumnIndex maps attributes to columns by kind, IndexColumnGroupManager caches column
 * groups, attributeIndexLimit keeps the total combination count within 128, and findDuplicate
 * merges indexes that share leading columns. Indexes are cut to 16 columns, and cutting one drops
 * its uniqueness.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.common.Pair;
import com._1c.dmf.common.StreamUtils;
import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndexProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.IIndexNamesService;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataType;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.DataTypeList;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.Index;
import com._1c.dmf.model.entities.SeparatorInfo;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Класс, отвечающий за построение индексов БД по сущностям.
 */
public class DbIndexesBuilderFromEntities implements IDbSpaceBuilder {
	/**
	 * Column cap for an index; makeDbIndex and buildIndexesCompatibleMode cut longer lists and
	 * clear uniqueness, and findDuplicate compares at most this many leading columns.
	 */
	private static final int MAX_COLUMN_IN_INDEX = 16;
	/**
	 * Budget for the sum of per-index combination counts of one entity, enforced by
	 * attributeIndexLimit.
	 */
	private static final int REAL_INDEXES_MAX = 128;

	/**
	 * Position where tables are selected and where every index built here is added, projected or
	 * replaced.
	 */
	private final DbPosition position;
	/**
	 * Chooses the strategy: VERSION_8_3_10 routes to buildIndexesCompatibleMode, where
	 * VERSION_8_3_7 turns on splitting into column groups; also passed to the name service.
	 */
	private final CompatibilityMode compatibilityMode;
	private final IDataTypeMapper dataTypeMapper;
	private final IIndexNamesService nameService;
	private final IDbObjectFactory dbObjectFactory;

	/**
	 * Создает объект построения индексов БД.
	 *
	 * @param position        - позиция, на которой должны находиться объекты БД, сопоставляемые сущностям
	 * @param compatibilityMode - режим совместимости
	 * @param dataTypeMapper  - сервис отображения типов ядра на типы БД
	 * @param nameService     - сервис имен, используемый для генерации имен БД-объектов
	 * @param dbObjectFactory - фабрика объектов БД
	 */
	public DbIndexesBuilderFromEntities(DbPosition position, CompatibilityMode compatibilityMode,
			IDataTypeMapper dataTypeMapper, IIndexNamesService nameService, IDbObjectFactory dbObjectFactory) {
		// Each collaborator is required; a null fails fast with NullPointerException before any
		// field is set.
		Preconditions.checkNotNull(position, "position must not be null");
		Preconditions.checkNotNull(compatibilityMode, "compatibilityMode must not be null");
		Preconditions.checkNotNull(dataTypeMapper, "dataTypeMapper must not be null");
		Preconditions.checkNotNull(nameService, "nameService must not be null");
		Preconditions.checkNotNull(dbObjectFactory, "dbObjectFactory must not be null");

		this.position = position;
		this.compatibilityMode = compatibilityMode;
		this.dataTypeMapper = dataTypeMapper;
		this.nameService = nameService;
		this.dbObjectFactory = dbObjectFactory;
	}

	@Override
	public void build(IDbSpace dbSpace, IChangesModelMapping mapping) {
		Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");
		Preconditions.checkNotNull(mapping, "mapping must not be null");

		// Tables that also exist at other positions are skipped, so only tables present solely at
		// this position get indexes here.
		List<IDbTable> dbTables = dbSpace.getTables().stream().filter(table -> table.presentOnlyIn(position))
				.filter(table -> !table.isTemporary()).collect(Collectors.toList());

		for (IDbTable dbTable : dbTables) {
			if (!dbTable.isTemporary())
				buildIndexesForEntity(position, dbTable, mapping);
		}
	}

	private void buildIndexesForEntity(DbPosition position, IDbTable dbTable, IChangesModelMapping mapping) {
		/* compatibility mode */
		if (compatibilityMode.checkCompatibility(CompatibilityMode.VERSION_8_3_10)) {
			buildIndexesCompatibleMode(position, dbTable, mapping);
			return;
		}

		Entity entity = mapping.getEntityByTable(dbTable);
		// Set by the internal-key and hash indexes built in this method; indexes from makeDbIndex
		// do not touch it.
		boolean wasClustered = false;

		// A child entity gets a unique index over independent separators, parent reference and
		// internal key; it is made clustered only when no entity index is declared clustered,
		// leaving that role to the declared one.
		if (entity.hasParent()) {
			IDbIndexProjection dbIndex = dbObjectFactory
					.createDbIndex(this.nameService.internalKeyIndex(entity, compatibilityMode));
			dbIndex.setUnique(true);
			// Если не существует ни одного кластерного индекса таблицы, то сделать этот варианты кластерным
			if (entity.getIndexes().stream().noneMatch(Index::isClustered)) {
				dbIndex.setClustered(true);
				wasClustered = true;
			}
			dbIndex.addAll(mapping.getIndependentSeparatorColumns(dbTable));
			dbIndex.add(mapping.getParentReferenceColumn(dbTable));
			dbIndex.add(mapping.getInternalKeyColumn(dbTable));

			dbTable.addIndex(position, dbIndex);
		}

		// индексы с уже встречавшимся набором атрибутов пропускаются
		for (int indexesIdx = 0; indexesIdx < entity.getIndexes().size(); indexesIdx++) {
			// An index whose attribute list equals that of any earlier index is skipped; List
			// equality makes order count, so [a,b], [b,a], [a,b] keeps the first two. Names use
			// the original position, so later names do not shift after a skip.
			Index entityIndex = entity.getIndexes().get(indexesIdx);
			if (entity.getIndexes().stream().limit(indexesIdx)
					.anyMatch(previous -> entityIndex.getAttributes().equals(previous.getAttributes()))) {
				continue;
			}
			dbTable.addIndex(position,
					makeDbIndex(this.nameService.index(entity, indexesIdx), entityIndex, dbTable, mapping));
		}

		// разделители, ключ и обратная ссылка
		if (entity.hasRefSelf()) {
			// When separator columns exist, a unique clustered hash index is built over all
			// separator columns followed by the refSelf column.
			List<IDbColumn> hashDef = mapping.getSeparatorColumns(dbTable);
			if (!hashDef.isEmpty()) {
				IDbIndexProjection dbIndex = dbObjectFactory
						.createDbIndex(this.nameService.hashIndex(entity, compatibilityMode));
				dbIndex.setUnique(true);
				dbIndex.setClustered(true);
				wasClustered = true;
				dbIndex.addAll(hashDef);
				dbIndex.add(mapping.getRefSelfColumn(dbTable));

				dbTable.addIndex(position, dbIndex);
			}

			List<IDbColumn> hashRefDef = mapping.getIndependentSeparatorColumns(dbTable);
			// The hash-ref index is built only when separators exist and independent separators
			// are absent or differ in count: 2 separators with 1 independent builds it, 2 with 2
			// does not, 0 separators never does. With no independent separators it holds just the
			// refSelf column.
			if (((hashRefDef.isEmpty() && !hashDef.isEmpty())
					|| (!hashDef.isEmpty() && !hashRefDef.isEmpty() && hashDef.size() != hashRefDef.size()))) {
				IDbIndexProjection dbIndex = dbObjectFactory
						.createDbIndex(this.nameService.hashRefIndex(entity, compatibilityMode));
				dbIndex.setUnique(true);
				if (!wasClustered) {
					dbIndex.setClustered(true);
					wasClustered = true;
				}
				if (!hashRefDef.isEmpty()) {
					dbIndex.addAll(hashRefDef);
				}
				dbIndex.add(mapping.getRefSelfColumn(dbTable));

				dbTable.addIndex(position, dbIndex);
			}
		}
	}

	/**
	 * Columns are ordered as a separator prefix, then attribute columns; uniqueness and clustering
	 * are copied from the entity index before any cut.
	 */
	private IDbIndexProjection makeDbIndex(SqlIdentifier sqlIndexName, Index index, IDbTable dbTable,
			IChangesModelMapping mapping) {
		IDbIndexProjection dbIndex = dbObjectFactory.createDbIndex(sqlIndexName);
		dbIndex.setUnique(index.isUnique());
		dbIndex.setClustered(index.isClustered());

		List<IDbColumn> indexColumns = Lists.newArrayList();
		// Для сущности с вышестоящей включаются только независимые разделители
		if (index.getEntity().hasParent()) {
			indexColumns.addAll(mapping.getIndependentSeparatorColumns(dbTable));
		} else {
			// Для ключевого индекса включаются только независимые разделители, иначе - все разделители
			if (index.isKey()) {
				indexColumns.addAll(mapping.getIndependentSeparatorColumns(dbTable));
			} else {
				indexColumns.addAll(mapping.getSeparatorColumns(dbTable));
			}
		}

		for (Attribute attr : index.getAttributes()) {
			// An attribute belonging to another entity is stood for by the single parent-reference
			// column rather than its own columns.
			if (attr.getEntity().equals(index.getEntity()))
				indexColumns.addAll(mapping.getColumnsForAttribute(attr));
			else
				indexColumns.add(mapping.getParentReferenceColumn(dbTable));
		}

		// если колонок в индексе получилось больше 16, то индекс от этого становится неуникальным
		if (indexColumns.size() > MAX_COLUMN_IN_INDEX) {
			dbIndex.setUnique(false);
			indexColumns = indexColumns.subList(0, MAX_COLUMN_IN_INDEX);
		}

		dbIndex.addAll(indexColumns);
		return dbIndex;
	}

	/**
	 * Builds the structural indexes first, then the entity's own indexes, then a fallback hash
	 * index if the table still has none.
	 */
	private void buildIndexesCompatibleMode(DbPosition position, IDbTable dbTable, IChangesModelMapping mapping) {
		Entity entity = mapping.getEntityByTable(dbTable);

		// Here the internal-key index of a child entity is always clustered, whatever the entity
		// indexes declare; entities without a parent get hash indexes only if they have refSelf
		// and separators.
		if (entity.hasParent()) {
			IDbIndexProjection dbIndex = dbObjectFactory
					.createDbIndex(this.nameService.internalKeyIndex(entity, compatibilityMode));
			dbIndex.setUnique(true);
			dbIndex.setClustered(true);
			dbIndex.addAll(mapping.getIndependentSeparatorColumns(dbTable));
			dbIndex.add(mapping.getParentReferenceColumn(dbTable));
			dbIndex.add(mapping.getInternalKeyColumn(dbTable));

			dbTable.addIndex(position, dbIndex);
		} else if (entity.hasRefSelf() && !entity.getSeparators().isEmpty()) {
			IDbIndexProjection hashIndex = dbObjectFactory
					.createDbIndex(this.nameService.hashIndex(entity, compatibilityMode));
			hashIndex.setUnique(true);
			hashIndex.setClustered(true);
			hashIndex.addAll(mapping.getSeparatorColumns(dbTable));
			hashIndex.add(mapping.getRefSelfColumn(dbTable));

			dbTable.addIndex(position, hashIndex);

			List<SeparatorInfo> independentSeparators = entity.getIndependentSeparators();
			// List equality is used, so the hash-ref index is built unless independent separators
			// are non-empty and equal the full separator list in the same order; it is unique but
			// never clustered.
			if (independentSeparators.isEmpty() || !independentSeparators.equals(entity.getSeparators())) {
				IDbIndexProjection hashRefIndex = dbObjectFactory
						.createDbIndex(this.nameService.hashRefIndex(entity, compatibilityMode));
				hashRefIndex.setUnique(true);
				hashRefIndex.addAll(mapping.getIndependentSeparatorColumns(dbTable));
				hashRefIndex.add(mapping.getRefSelfColumn(dbTable));

				dbTable.addIndex(position, hashRefIndex);
			}
		}

		// Attribute to (column kind to column) map shared by the group manager and the separator
		// suffix below.
		Map<Attribute, Map<DataTypeColumnKind, IDbColumn>> columnIndex = createColumnIndex(position, entity, dbTable,
				mapping);
		IndexColumnGroupManager manager = new IndexColumnGroupManager(columnIndex);

		// For each entity index, how many leading attributes take part in column-group splitting
		// without exceeding the 128 budget.
		int[] attributeIndexLimit = attributeIndexLimit(compatibilityMode, entity.getIndexes(), manager);

		for (int indexCnt = 0; indexCnt < entity.getIndexes().size(); indexCnt++) {
			Index entityIndex = entity.getIndexes().get(indexCnt);

			List<IndexDef> dbIndexDefs = Lists.newArrayList();
			// множественные группы колонок в индексе формируются в режиме совместимости 8.3.7
			if (compatibilityMode.checkCompatibility(CompatibilityMode.VERSION_8_3_7)) {
				// Example: a prefix of two attributes with 2 and 3 column groups gives indexCount
				// 6, so six IndexDefs are made, each named from the kinds of its chosen types.
				int[] groupsCount = manager.getColumnGroupsCount(
						Iterables.limit(entityIndex.getAttributes(), attributeIndexLimit[indexCnt]));

				int indexCount = 1;
				for (int gc : groupsCount)
					indexCount *= gc;

				List<int[]> indexesGroupCount = generateAllColumnsGroups(groupsCount);

				for (int[] groupIndex : indexesGroupCount) {
					List<IndexColumnGroup> groups = Lists.newArrayList();
					// Only the first attributeIndexLimit attributes are turned into groups, so
					// later attributes of the index add no columns in this branch.
					for (int i = 0; i < attributeIndexLimit[indexCnt]; i++)
						groups.add(manager.getColumnGroup(entityIndex.getAttributes().get(i), groupIndex[i]));

					// A lone combination may be clustered; with several, canClustered decides.
					dbIndexDefs.add(new IndexDef(
							nameService.index(entityIndex,
									groups.stream().map(icg -> icg.type.getKind()).collect(Collectors.toList())),
							groups.stream().flatMap(g -> g.columns.stream()).collect(Collectors.toList()),
							indexCount > 1 ? canClustered(groupsCount, groups) : true));
				}
			} else {
				// Without splitting, one definition holds every attribute's columns, with
				// attributes of other entities mapped to the parent-reference column.
				dbIndexDefs.add(new IndexDef(this.nameService.index(entityIndex, Collections.emptyList()),
						entityIndex.getAttributes().stream()
								.flatMap(attribute -> attribute.getEntity().equals(entityIndex.getEntity())
										? mapping.getColumnsForAttribute(attribute).stream()
										: Stream.of(mapping.getParentReferenceColumn(dbTable)))
								.collect(Collectors.toList()),
						true));
			}

			for (IndexDef indexDef : dbIndexDefs) {
				IDbIndexProjection dbIndex = dbObjectFactory.createDbIndex(indexDef.indexName);
				// Splitting one entity index into several definitions drops uniqueness; a single
				// definition keeps the declared flag.
				dbIndex.setUnique(dbIndexDefs.size() <= 1 && entityIndex.isUnique());
				dbIndex.setClustered(entityIndex.isClustered() && indexDef.canBeClustered);

				// Для сущности с вышестоящей в начало индекса заносятся разделители
				if (entity.hasParent())
					dbIndex.addAll(mapping.getSeparatorColumns(dbTable));

				// Ключевой индекс дополняется независимыми разделителями, прочие - колонкой хеша или разделителями
				if (entityIndex.isKey()) {
					// Reaching a key index on a child entity aborts the build with
					// MigrationBuilderException.
					if (entity.hasParent()) {
						throw new MigrationBuilderException(
								IMessagesList.Messages.index_for_entity_with_parent_must_not_be_key(entityIndex, entity));
					}

					dbIndex.addAll(mapping.getIndependentSeparatorColumns(dbTable));
				} else if (mapping.hasHashColumn(dbTable)) {
					// A hash column replaces the separator suffix and makes the index non-unique.
					dbIndex.setUnique(false);
					dbIndex.add(mapping.getHashColumn(dbTable));
				} else if (entity.getSeparators().size() > 0) {
					// Separator columns are taken from columnIndex, so each separator attribute
					// contributes all of its mapped columns.
					dbIndex.addAll(entity.getSeparators().stream().map(SeparatorInfo::getAttribute).map(columnIndex::get)
							.map(Map::values).flatMap(Collection::stream).collect(Collectors.toList()));
				}

				List<IDbColumn> indexColumns = Lists.newArrayList(indexDef.columns);
				// Prefix columns take priority and definition columns fill the rest: 3 prefix plus
				// 15 columns keeps 13 of them and clears uniqueness.
				if (dbIndex.getColumns().size() + indexColumns.size() > MAX_COLUMN_IN_INDEX) {
					// если колонок в индексе получилось больше 16, то индекс от этого становится неуникальным
					indexColumns = indexColumns.stream().limit(MAX_COLUMN_IN_INDEX - dbIndex.getColumns().size())
							.collect(Collectors.toList());
					dbIndex.setUnique(false);
				}
				dbIndex.addAll(indexColumns);

				// An index that matches an existing one at this position is not added; it replaces
				// the existing projection only when longer and one of the two has fewer than 16
				// columns, so [a,b] then [a,b,c] keeps [a,b,c], while [a,b,c] then [a,b] keeps
				// [a,b,c].
				IDbIndex duplicate = findDuplicate(dbTable, position, dbIndex);
				if (duplicate == null) {
					dbTable.addIndex(position, dbIndex);
				} else {
					IDbIndexProjection duplicateProjection = duplicate.projectOn(position);
					if (dbIndex.getColumns().size() > duplicateProjection.getColumns().size()
							&& (dbIndex.getColumns().size() < MAX_COLUMN_IN_INDEX
									|| duplicateProjection.getColumns().size() < MAX_COLUMN_IN_INDEX)) {
						// более полный вариант индекса замещает проекцию дубликата на текущей позиции
						duplicate.replaceProjection(position, dbIndex);
					}
				}
			}
		}

		// Entities with separators always end with at least one index: a clustered hash index over
		// the separator columns is added when the table has none; uniqueness is not set here.
		if (!entity.getSeparators().isEmpty() && dbTable.getIndexes().isEmpty()) {
			IDbIndexProjection hashIndex = dbObjectFactory
					.createDbIndex(this.nameService.hashIndex(entity, compatibilityMode));
			hashIndex.setClustered(true);
			hashIndex.addAll(mapping.getSeparatorColumns(dbTable));

			dbTable.addIndex(position, hashIndex);
		}
	}

	/**
	 * Walks attribute positions round-robin across indexes; each still-growing index multiplies
	 * its combination count by the groups of the next attribute, and if the sum over all indexes,
	 * where untouched ones count 1, exceeds 128 it stops and the factor is divided back out.
	 * Example: groups [4,8,8] and [2] give counts 4, 2, then 32, then 256 with a sum of 258
	 * exceeding the budget, so the limits are [2,1]. Without 8.3.7 counts stay 1 and every index
	 * keeps all attributes while there are at most 128 indexes.
	 */
	private int[] attributeIndexLimit(CompatibilityMode compatibilityMode, List<Index> indexes,
			IndexColumnGroupManager manager) {
		int[] result = new int[indexes.size()];
		List<int[]> indexesColumnGroupsCount = indexes.stream()
				.map(index -> manager.getColumnGroupsCount(index.getAttributes())).collect(Collectors.toList());
		int[] indexesMax = new int[indexes.size()];
		Arrays.fill(indexesMax, 1);
		boolean[] allowedToAdd = new boolean[indexes.size()];
		Arrays.fill(allowedToAdd, true);

		int attrMax = indexes.stream().mapToInt(index -> index.getAttributes().size()).max().orElse(0);

		for (int attrCnt = 0; attrCnt < attrMax; attrCnt++) {
			for (int indexCnt = 0; indexCnt < indexes.size(); indexCnt++) {
				if (attrCnt < indexes.get(indexCnt).getAttributes().size() && allowedToAdd[indexCnt]) {
					if (compatibilityMode.checkCompatibility(CompatibilityMode.VERSION_8_3_7)) {
						indexesMax[indexCnt] *= indexesColumnGroupsCount.get(indexCnt)[attrCnt];
					}

					int indMax = Arrays.stream(indexesMax).sum(); // может не превышать 128
					if (indMax <= REAL_INDEXES_MAX) {
						result[indexCnt]++;
					} else {
						allowedToAdd[indexCnt] = false;

						if (compatibilityMode.checkCompatibility(CompatibilityMode.VERSION_8_3_7)) {
							indexesMax[indexCnt] /= indexesColumnGroupsCount.get(indexCnt)[attrCnt];
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first index present at the position whose columns match the new ones over their
	 * common prefix, up to 16 columns, and that is over 16 columns long on either side, equal in
	 * length, or equal in clustering; otherwise null. Thus [a,b] clustered and [a,b,c]
	 * non-clustered both stay.
	 */
	private IDbIndex findDuplicate(IDbTable dbTable, DbPosition position, IDbIndexProjection indexProjection) {
		for (IDbIndex index : dbTable.getIndexes()) {
			if (index.presentIn(position)) {
				IDbIndexProjection currentProjection = index.projectOn(position);

				Stream<Pair<IDbColumn, IDbColumn>> zipped = StreamUtils.zip(indexProjection.getColumns(),
						currentProjection.getColumns());
				if (zipped.limit(indexProjection.getColumns().size()).limit(currentProjection.getColumns().size())
						.limit(MAX_COLUMN_IN_INDEX)
						.allMatch(pair -> Objects.equals(pair.getFirst(), pair.getSecond()))) {
					if (indexProjection.getColumns().size() > MAX_COLUMN_IN_INDEX
							|| currentProjection.getColumns().size() > MAX_COLUMN_IN_INDEX
							|| indexProjection.getColumns().size() == currentProjection.getColumns().size()
							|| indexProjection.isClustered() == currentProjection.isClustered()) {
						return index;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Compares the paired columns of two projections from the start, checking at most 16 pairs.
	 */
	private boolean equalIndexProjection(DbPosition position, IDbIndexProjection index1, IDbIndexProjection index2) {
		Stream<Pair<IDbColumn, IDbColumn>> zipped = StreamUtils.zip(index1.getColumns(), index2.getColumns());
		return zipped.limit(MAX_COLUMN_IN_INDEX).allMatch(pair -> Objects.equals(pair.getFirst(), pair.getSecond()));
	}

	/**
	 * Cartesian product of group choices with the first position varying fastest: [2,3] yields
	 * [0,0],[1,0],[0,1],[1,1],[0,2],[1,2].
	 */
	private List<int[]> generateAllColumnsGroups(int[] groupsCount) {
		if (groupsCount.length == 1) {
			List<int[]> result = Lists.newArrayList();
			for (int i = 0; i < groupsCount[0]; i++)
				result.add(new int[] { i });
			return result;
		}

		List<int[]> result = Lists.newArrayList();
		List<int[]> prefixGroups = generateAllColumnsGroups(Arrays.copyOfRange(groupsCount, 0, groupsCount.length - 1));
		for (int i = 0; i < groupsCount[groupsCount.length - 1]; i++) {
			for (int[] partial : prefixGroups) {
				int[] extended = Arrays.copyOf(partial, groupsCount.length);
				extended[groupsCount.length - 1] = i;
				result.add(extended);
			}
		}

		return result;
	}

	// Индекс может быть кластерным, только если все атрибуты с несколькими группами колонок - ссылочные
	private boolean canClustered(int[] groupsCount, List<IndexColumnGroup> indexColumnGroups) {
		for (int i = 0; i < groupsCount.length; i++) {
			if (groupsCount[i] > 1 && !indexColumnGroups.get(i).type.getKind().equals(DataTypeKind.REF))
				return false;
		}
		return true;
	}

	/**
	 * Per attribute, each column is keyed by its column kind; Collectors.toMap throws
	 * IllegalStateException if two columns of one attribute share a kind. The outer map is copied
	 * into a HashMap so the put below can add an entry.
	 */
	private Map<Attribute, Map<DataTypeColumnKind, IDbColumn>> createColumnIndex(DbPosition position, Entity entity,
			IDbTable dbTable, IChangesModelMapping mapping) {
		Map<Attribute, Map<DataTypeColumnKind, IDbColumn>> result = Maps.newHashMap(entity.getAttributes().stream()
				.collect(Collectors.toMap(Function.identity(), attribute -> mapping.getColumnsForAttribute(attribute)
						.stream().collect(Collectors.toMap(mapping::getDataTypeColumnKind, Function.identity())))));

		// ссылка на вышестоящую сущность отображается на колонку ссылки на родителя
		if (entity.hasParent()) {
			// Lets indexes that list the parent's refSelf attribute resolve it to this table's
			// parent-reference column as a REF_ID group.
			Attribute parentRefSelf = entity.getParent().getRefSelf();
			result.put(parentRefSelf,
					ImmutableMap.of(DataTypeColumnKind.REF_ID, mapping.getParentReferenceColumn(dbTable)));
		}
		return result;
	}

	/**
	 * Lazily builds and caches the column groups of each attribute, one group per data type; it
	 * lives for a single table.
	 */
	private class IndexColumnGroupManager {
		private final Map<Attribute, Map<DataTypeColumnKind, IDbColumn>> columnIndex;

		private Map<Attribute, List<IndexColumnGroup>> attributeColumnGroup = Maps.newHashMap();

		public IndexColumnGroupManager(Map<Attribute, Map<DataTypeColumnKind, IDbColumn>> columnIndex) {
			this.columnIndex = columnIndex;
		}

		public List<IDbColumn> getColumns(Attribute attribute) {
			return getIndexColumnsGroups(attribute).stream()
					.flatMap(indexColumnGroup -> indexColumnGroup.columns.stream()).collect(Collectors.toList());
		}

		public IndexColumnGroup getColumnGroup(Attribute attribute, int index) {
			return getIndexColumnsGroups(attribute).get(index);
		}

		/**
		 * Result has one count per attribute, in iteration order.
		 */
		public int[] getColumnGroupsCount(Iterable<Attribute> attributes) {
			int[] result = new int[Iterables.size(attributes)];
			int i = 0;
			for (Attribute attr : attributes) {
				result[i] = getIndexColumnsGroups(attr).size();
				i++;
			}
			return result;
		}

		private List<IndexColumnGroup> getIndexColumnsGroups(Attribute attribute) {
			if (!attributeColumnGroup.containsKey(attribute)) {
				attributeColumnGroup.put(attribute, createIndexColumnsGroups(attribute));
			}
			return attributeColumnGroup.get(attribute);
		}

		/**
		 * Each group starts with the type column when the mapper reports one for the attribute's
		 * types, then the REF_TABLE_ID column if mapped and REF_ID for references, or the single
		 * column kind mapped from the type; getOnlyElement throws unless that mapping yields
		 * exactly one kind. Example: types [Undefined, Number] give one group, for Number.
		 */
		private List<IndexColumnGroup> createIndexColumnsGroups(Attribute attribute) {
			Map<DataTypeColumnKind, IDbColumn> columns = columnIndex.get(attribute);

			List<IndexColumnGroup> result = Lists.newArrayList();
			// Для составного типа неопределенный тип отдельной группы колонок не образует
			for (DataType type : attribute.getTypes()) {
				if (type.getKind().equals(DataTypeKind.UNDEFINED) && attribute.getTypes().size() > 1) {
					continue;
				}

				List<IDbColumn> columnsGroup = Lists.newArrayList();
				if (dataTypeMapper.hasTypeColumn(attribute.getTypes()))
					columnsGroup.add(columns.get(DataTypeColumnKind.TYPE));

				if (type.getKind().equals(DataTypeKind.REF)) {
					// для составного случая может и не быть
					if (columns.containsKey(DataTypeColumnKind.REF_TABLE_ID))
						columnsGroup.add(columns.get(DataTypeColumnKind.REF_TABLE_ID));
					columnsGroup.add(columns.get(DataTypeColumnKind.REF_ID));
				} else {
					columnsGroup.add(columns
							.get(Iterables.getOnlyElement(dataTypeMapper.getTypesMapping(DataTypeList.typeList(type)))));
				}
				result.add(new IndexColumnGroup(columnsGroup, type));
			}
			return result;
		}
	}

	/**
	 * Columns contributed by one data type of one attribute; the type's kind is used for index
	 * naming and by canClustered.
	 */
	private class IndexColumnGroup {
		private List<IDbColumn> columns;
		private DataType type;

		public IndexColumnGroup(List<IDbColumn> columns, DataType type) {
			this.columns = columns;
			this.type = type;
		}
	}

	/**
	 * One planned database index before the separator prefix and hash or separator suffix are
	 * added; canBeClustered caps the entity index's clustering.
	 */
	private class IndexDef {
		private final SqlIdentifier indexName;
		private final List<IDbColumn> columns;
		private final boolean canBeClustered;

		private IndexDef(SqlIdentifier indexName, List<IDbColumn> columns, boolean canBeClustered) {
			this.indexName = indexName;
			this.columns = columns;
			this.canBeClustered = canBeClustered;
		}
	}
}
