/*
 * Adds columns to the tables that exist only at this builder's position, deriving them from the
 * entity the mapping links to each table. For each non-temporary table, buildColumns adds
 * parent-reference, parent-separator and internal-key columns when the entity has a parent. It
 * then adds one column per column kind of each attribute, and finally a computed hash column when
 * hasHashColumn allows it. Every column passes through addDbColumn, which either attaches a
 * projection to a column the mapping already holds or creates a column and registers it, so the
 * mapping is read and written while columns are built. The hash column comes last because its
 * expression reads the attribute columns registered before it.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlColumnService;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumnProjection;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming.IColumnNamesService;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.SeparatorInfo;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DbColumnsBuilderFromEntitiesModel implements IDbSpaceBuilder {

	/**
	 * Position (source or target side) at which tables are selected and column projections are
	 * attached.
	 */
	private final DbPosition position;
	private final CompatibilityMode compatibilityMode;
	private final IDbObjectFactory dbObjectFactory;
	private final IColumnNamesService columnNamesService;
	private final ISqlColumnService sqlColumnService;
	private final IDataTypeMapper dataTypeMapper;

	public DbColumnsBuilderFromEntitiesModel(DbPosition position, CompatibilityMode compatibilityMode,
											 IDbObjectFactory dbObjectFactory, IColumnNamesService columnNamesService,
											 ISqlColumnService sqlColumnService, IDataTypeMapper dataTypeMapper) {
		Preconditions.checkNotNull(position, "position must not be null");
		Preconditions.checkNotNull(compatibilityMode, "compatibilityMode must not be null");
		Preconditions.checkNotNull(dbObjectFactory, "dbObjectFactory must not be null");
		Preconditions.checkNotNull(columnNamesService, "columnNamesService must not be null");
		Preconditions.checkNotNull(sqlColumnService, "sqlColumnService must not be null");
		Preconditions.checkNotNull(dataTypeMapper, "dataTypeMapper must not be null");
		this.position = position;
		this.compatibilityMode = compatibilityMode;
		this.dbObjectFactory = dbObjectFactory;
		this.columnNamesService = columnNamesService;
		this.sqlColumnService = sqlColumnService;
		this.dataTypeMapper = dataTypeMapper;
	}

	@Override
	public void build(IDbSpace dbSpace, IChangesModelMapping mapping) {
		// Temporary tables and tables also present at the other position get no columns here.
		dbSpace.getTables().stream()
				.filter(t -> t.presentOnlyIn(this.position))
				.filter(t -> !t.isTemporary())
				.forEach(t -> buildColumns(t, mapping));
	}

	private void buildColumns(IDbTable dbTable, IChangesModelMapping mapping) {
		Entity entity = mapping.getEntityByTable(dbTable);

		// Only entities with a parent get the parent-reference, parent-separator and internal-key
		// columns.
		if (entity.hasParent()) {
			// parent reference
			Attribute parentRefSelf = entity.getParent().getRefSelf();
			IDbColumnProjection projection = dbObjectFactory
					.createDbColumn(columnNamesService.parentReference(parentRefSelf),
							sqlColumnService.parentReference());
			// The table name recorded with the parent reference comes from the REF type of the
			// parent's self-reference attribute.
			addDbColumn(dbTable, projection,
					mapping::hasParentReferenceColumn,
					mapping::getParentReferenceColumn,
					(t, c) -> mapping
							.parentReferenceMapTo(t, c, parentRefSelf.getTypes().getType(DataTypeKind.REF).getRefTableName()));

			// parent separators
			for (SeparatorInfo separatorInfo : entity.getParent().getIndependentSeparators()) {
				Attribute parentAttribute = separatorInfo.getAttribute();
				// One column is added per column kind the mapper returns for the separator
				// attribute; the mapping lookups are keyed by that kind and the separator id.
				for (DataTypeColumnKind columnKind : dataTypeMapper.getTypesMapping(parentAttribute.getTypes())) {
					addDbColumn(dbTable, dbObjectFactory.createDbColumn(
							columnNamesService.parentSeparator(parentAttribute),
							sqlColumnService.parentSeparator(parentAttribute.getTypes().getSingleType(),
									compatibilityMode)),
							t -> mapping.hasSeparatorColumn(t, columnKind, separatorInfo.getSeparatorId()),
							t -> mapping.getSeparatorColumn(t, columnKind, separatorInfo.getSeparatorId()),
							(t, c) -> mapping.parentSeparatorMapTo(t, c, separatorInfo.getSeparatorId(), parentAttribute.getTypes(), columnKind));
				}
			}

			// internal key
			addDbColumn(dbTable, dbObjectFactory
					.createDbColumn(columnNamesService.internalKey(), sqlColumnService.internalKey()),
					mapping::hasInternalKeyColumn,
					mapping::getInternalKeyColumn,
					mapping::internalKeyMapTo);
		}

		// attributes
		for (Attribute attribute : entity.getAttributes()) {
			// An attribute whose types map to several column kinds yields several columns, one per
			// kind.
			for (DataTypeColumnKind columnKind : dataTypeMapper.getTypesMapping(attribute.getTypes())) {
				addDbColumn(dbTable, this.attributeDbColumnProjection(attribute, columnKind),
						t -> mapping.hasColumnForAttribute(attribute, columnKind),
						t -> mapping.getColumnByAttributes(attribute, columnKind),
						(t, c) -> mapping.attributeMapTo(c, attribute, columnKind));
			}
		}

		// separators
		for (SeparatorInfo separatorInfo : entity.getSeparators()) {
			// not create any columns for separator, but add to mapping
			mapping.mapAsSeparator(dbTable, separatorInfo);
		}

		// hash
		if (hasHashColumn(entity)) {
			// The hash expression pairs each separator attribute, in separator order, with that
			// attribute's mapped columns projected on this position, so it depends on the
			// attribute columns added above.
			IDbColumnProjection projection = dbObjectFactory.createComputedDbColumn(columnNamesService.hash(),
					sqlColumnService.hash(entity.getSeparators().stream()
							.map(si -> Maps.<Attribute, List<IDbColumnProjection>>immutableEntry(
									si.getAttribute(),
									mapping.getColumnsForAttribute(si.getAttribute()).stream()
											.map(c -> c.projectOn(position))
											.collect(Collectors.toList())))
							.collect(Collectors.toList())));
			addDbColumn(dbTable, projection,
					mapping::hasHashColumn,
					mapping::getHashColumn,
					mapping::hashMapTo);
		}
	}

	/**
	 * Builds an attribute column's projection: nullability follows the attribute, primary key is
	 * set only for the self-reference attribute of an entity without separators, and the final
	 * flag is true only for ROWVERSION columns.
	 */
	private IDbColumnProjection attributeDbColumnProjection(
			Attribute attribute, DataTypeColumnKind kind) {
		return dbObjectFactory.createDbColumn(
				this.columnNamesService.attribute(attribute, kind),
				this.sqlColumnService.attribute(kind, attribute.getTypes(), this.compatibilityMode)
						.withNullable(attribute.isNullable())
						.withPrimaryKey(attribute.isRefSelf()
								&& attribute.getEntity().getSeparators().size() == 0),
				kind.equals(DataTypeColumnKind.ROWVERSION));
	}

	/**
	 * When the mapping already knows the column, a projection is added only if none exists at this
	 * position, so an existing one is never replaced; for example, a column present on the source
	 * side gains a target projection. Otherwise a new column is created and registered through
	 * toMapping.
	 */
	private void addDbColumn(IDbTable dbTable, IDbColumnProjection columnProjection,
							 Predicate<IDbTable> exists,
							 Function<IDbTable, IDbColumn> fromMapping,
							 BiConsumer<IDbTable, IDbColumn> toMapping) {

		if (exists.test(dbTable)) {
			IDbColumn dbColumn = fromMapping.apply(dbTable);
			if (!dbColumn.presentIn(position)) {
				dbColumn.addProjection(position, columnProjection);
			}
		} else {
			IDbColumn dbColumn = dbTable.addColumn(position, columnProjection);
			toMapping.accept(dbTable, dbColumn);
		}
	}

	/**
	 * Returns false with no separators or when the VERSION_8_3_2 compatibility check fails, true
	 * with two or more separators, and with exactly one separator true only if its single type is
	 * STRING (a single numeric separator gives false).
	 */
	private boolean hasHashColumn(Entity entity) {
		if (entity.getSeparators().size() == 0) {
			return false;
		}

		if (!compatibilityMode.checkCompatibility(CompatibilityMode.VERSION_8_3_2)) {
			return false;
		}

		if (entity.getSeparators().size() > 1) {
			return true;
		}

		SeparatorInfo si = entity.getSeparators().get(0);
		return si.getAttribute().getTypes().getSingleType().getKind().equals(DataTypeKind.STRING);
	}
}
