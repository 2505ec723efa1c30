/*
 * Finds which source separators feed each target entity's table and each temporary table, and adds
 * one nullable temporary column per separator, registering it in the mapping. For a target entity
 * the separators come from the row sources of its migrations; for a source entity they are its own
 * independent separators, or its parent's if it has one. getSeparatorsForRowSource and
 * getSeparatorsForEntity call each other recursively through entity references, queries, multi-row
 * sources, joins and named definitions, merging results with SeparatorColumnInfo.union.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import static com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo.separatorColumn;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.IDataTypeMapper;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlColumnService;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.evaluation.SeparatorColumnInfo;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.changes.Migration;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.rowsources.DisableSeparators;
import com._1c.dmf.model.rowsources.FixedData;
import com._1c.dmf.model.rowsources.FromEntityReference;
import com._1c.dmf.model.rowsources.JoinRowSource;
import com._1c.dmf.model.rowsources.MultiRowSource;
import com._1c.dmf.model.rowsources.NamedRowSourceDefinition;
import com._1c.dmf.model.rowsources.NamedRowSourceReference;
import com._1c.dmf.model.rowsources.QueryRowSource;
import com._1c.dmf.model.rowsources.RowSource;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Adds temporary source separator columns required by changes model.
 */
public class SourceSeparatorColumnsBuilder implements IDbSpaceBuilder
{
	private final ChangesModel changesModel;
	private final IDataTypeMapper dataTypeMapper;
	private final IDbObjectFactory dbObjectFactory;
	private final ISqlColumnService sqlColumnService;

	/**
	 * Initializes a new instance with the specified parameters.
	 *
	 * @param changesModel    changes model to build separator columns
	 * @param dataTypeMapper  data type column kind mapper
	 * @param dbObjectFactory factory for creating DB objects
	 * @param sqlColumnService sql column service
	 */
	public SourceSeparatorColumnsBuilder(ChangesModel changesModel,
		IDataTypeMapper dataTypeMapper, IDbObjectFactory dbObjectFactory, ISqlColumnService sqlColumnService)
	{
		checkNotNull(changesModel, "changesModel must not be null");
		checkNotNull(dataTypeMapper, "dataTypeMapper must not be null");
		checkNotNull(dbObjectFactory, "dbObjectFactory must not be null");
		checkNotNull(sqlColumnService, "sqlColumnService must not be null");

		this.changesModel = changesModel;
		this.dataTypeMapper = dataTypeMapper;
		this.dbObjectFactory = dbObjectFactory;
		this.sqlColumnService = sqlColumnService;
	}

	@Override
	public void build(IDbSpace dbSpace, IChangesModelMapping mapping)
	{
		checkNotNull(dbSpace, "dbSpace must not be null");
		checkNotNull(mapping, "mapping must not be null");

		// Target entity tables come first, then every temporary table through the row source the
		// mapping records for it.
		for (Entity entity : changesModel.getTarget())
		{
			addSourceSeparators(mapping.getTableByEntity(entity), getSeparatorsForEntity(entity), mapping);
		}
		for (IDbTable dbTable : dbSpace.getTables())
		{
			if (dbTable.isTemporary())
			{
				addSourceSeparators(dbTable, getSeparatorsForRowSource(
					mapping.getRowSourceForTemporaryTable(dbTable)), mapping);
			}
		}
	}

	private void addSourceSeparators(IDbTable dbTable, List<SeparatorColumnInfo> sourceSeparators,
		IChangesModelMapping mapping)
	{
		for (SeparatorColumnInfo sci : sourceSeparators)
		{
			// The name is SOURCE_SEP_ followed by the separator id's text with every hyphen
			// removed, e.g. an id printed as ab-cd gives SOURCE_SEP_abcd; the type comes from the
			// separator's column kind and types and the source model's compatibility mode.
			IDbColumn sourceSeparator = dbTable.addTemporaryColumn(
				dbObjectFactory.createDbColumn(
					name("SOURCE_SEP_" + sci.getSeparatorId().toString().replace("-", "")),
					sqlColumnService.attribute(sci.getDataTypeColumnKind(), sci.getTypes(),
							changesModel.getSource().getCompatibilityMode())
						.withNullable(true)));
			// Records the column with its separator id, types and column kind so it can be found
			// through the mapping.
			mapping.mapSourceSeparator(dbTable, sourceSeparator, sci.getSeparatorId(), sci.getTypes(),
				sci.getDataTypeColumnKind());
		}
	}

	private List<SeparatorColumnInfo> getSeparatorsForEntity(Entity entity)
	{
		// An entity of the target model gets the union of the separators of the row sources of all
		// migrations that fill it.
		if (entity.getModel().equals(changesModel.getTarget()))
		{
			return SeparatorColumnInfo.union(changesModel.getMigrationsForEntity(entity).stream()
				.map(Migration::getRowSource)
				.map(this::getSeparatorsForRowSource)
				.collect(Collectors.toList()));
		}
		else if (entity.hasParent())
		{
			// An entity with a parent takes its separators from its parent chain and may not
			// declare its own.
			if (!entity.getIndependentSeparators().isEmpty())
			{
				throw new MigrationBuilderException(
					IMessagesList.Messages.entity_with_parent_must_not_have_independent_separators(entity));
			}
			else
			{
				return getSeparatorsForEntity(entity.getParent());
			}
		}
		else
		{
			// A root source entity yields one entry per separator per column kind that its
			// attribute types map to, e.g. types mapping to two kinds give two entries with the
			// same separator id.
			return entity.getIndependentSeparators().stream()
				.flatMap(si -> dataTypeMapper.getTypesMapping(si.getAttribute().getTypes()).stream()
					.map(columnKind -> separatorColumn(si.getSeparatorId(), columnKind, si.getAttribute().getTypes())))
				.collect(Collectors.toList());
		}
	}

	private List<SeparatorColumnInfo> getSeparatorsForRowSource(RowSource rowSource)
	{
		if (rowSource instanceof FromEntityReference)
		{
			return getSeparatorsForEntity(((FromEntityReference) rowSource).getEntity());
		}
		else if (rowSource instanceof QueryRowSource)
		{
			// Only the query's FROM source is examined.
			return getSeparatorsForRowSource(((QueryRowSource)rowSource).getQuery().getFrom());
		}
		else if (rowSource instanceof MultiRowSource)
		{
			return SeparatorColumnInfo.union(((MultiRowSource)rowSource).getRowSources().stream()
				.map(this::getSeparatorsForRowSource).collect(Collectors.toList()));
		}
		else if (rowSource instanceof JoinRowSource)
		{
			JoinRowSource joinRowSource = (JoinRowSource) rowSource;
			return SeparatorColumnInfo.union(
				getSeparatorsForRowSource(joinRowSource.getLeft()),
				getSeparatorsForRowSource(joinRowSource.getRight()));
		}
		else if (rowSource instanceof NamedRowSourceDefinition)
		{
			return getSeparatorsForRowSource(((NamedRowSourceDefinition)rowSource).getRowSource());
		}
		else if (rowSource instanceof NamedRowSourceReference)
		{
			// A named reference adds no separators here; it is not followed to its definition.
			return Collections.emptyList();
		}
		else if (rowSource instanceof FixedData)
		{
			return Collections.emptyList();
		}
		else if (rowSource instanceof DisableSeparators)
		{
			DisableSeparators disableSeparators = (DisableSeparators)rowSource;
			// Takes the inner row source's separators and drops those whose id is listed as
			// disabled.
			return getSeparatorsForRowSource(disableSeparators.getRowSource()).stream()
				.filter(sci -> !disableSeparators.getDisabledSeparatorIds().contains(sci.getSeparatorId()))
				.collect(Collectors.toList());
		}
		else
		{
			// Any other row source type stops the build with an error naming its class.
			throw new MigrationBuilderException(
				IMessagesList.Messages.row_source_is_not_supported(rowSource.getClass()));
		}
	}
}
