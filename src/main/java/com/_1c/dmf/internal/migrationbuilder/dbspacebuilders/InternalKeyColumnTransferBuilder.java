/*
 * Gives each transfer into a table a generated internal key column when the mapping says the table
 * has one. The key is the row number that Sources.rowNumerator assigns, given each row's parent
 * reference and independent separator values plus a starting number, written as four big-endian
 * bytes and turned into a binary SQL constant. When one transfer already supplies the key through
 * SQL expressions, the other transfers take their starting number from a parameterized sub-source
 * that reads the largest key it produced for the same values; otherwise they start from zero. More
 * than one such transfer, or one lacking the needed SQL expressions, is rejected with
 * MigrationBuilderException.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import static com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind.BINARY;
import static com._1c.dmf.source.Sources.paramInfo;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static com._1c.dmf.sql.expressions.SqlExpressions.eq;
import static com._1c.dmf.sql.expressions.SqlExpressions.max;
import static com._1c.dmf.sql.expressions.SqlExpressions.param;
import static com._1c.dmf.sql.operators.SqlOperators.assign;
import static com._1c.dmf.sql.operators.SqlOperators.columns;
import static com._1c.dmf.sql.operators.SqlOperators.from;
import static com._1c.dmf.sql.operators.SqlOperators.select;
import static com._1c.dmf.sql.operators.SqlOperators.where;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Iterables.getOnlyElement;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.dbmsfeature.ISqlConstantGenerator;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.source.IRow;
import com._1c.dmf.source.IRowSet;
import com._1c.dmf.source.Source;
import com._1c.dmf.source.Sources;
import com._1c.dmf.source.SqlSource;
import com._1c.dmf.source.columns.Columns;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public class InternalKeyColumnTransferBuilder implements IDbSpaceBuilder
{
	/**
	 * Alias of the MAX column in the sub-source query; the start-number function reads the result
	 * back under this same name.
	 */
	private static final SqlIdentifier MAX_KEY_COLUMN_NAME = name("maxColumn");

	private final ISqlConstantGenerator constantGenerator;

	public InternalKeyColumnTransferBuilder(ISqlConstantGenerator constantGenerator)
	{
		checkNotNull(constantGenerator, "constantGenerator must not be null");
		this.constantGenerator = constantGenerator;
	}

	@Override
	public void build(IDbSpace dbSpace, IChangesModelMapping mapping)
	{
		checkNotNull(dbSpace, "dbSpace must not be null");
		checkNotNull(mapping, "mapping must not be null");

		for (IDbTable dbTable : dbSpace.getTables())
		{
			Collection<IDbTransfer> dbTransfers = dbSpace.getTransfers(dbTable);
			// Tables with no transfers, or with no internal key column in the mapping, are left
			// unchanged.
			if (!dbTransfers.isEmpty() && mapping.hasInternalKeyColumn(dbTable))
			{
				IDbColumn internalKey = mapping.getInternalKeyColumn(dbTable);
				// Never empty, because the parent reference column is always added, so the
				// reduce(...).get() below always has a value.
				List<IDbColumn> internalKeyUniqueColumns = internalKeyUniqueColumns(dbTable, mapping);
				List<IDbTransfer> internalKeyTransfers = dbTransfers.stream()
					.filter(dbTransfer -> dbTransfer.getColumns().contains(internalKey))
					.collect(Collectors.toList());
				SqlSource startNumberSubSource = null;
				// One random parameter name per grouping column, used by the sub-source's WHERE
				// clause, its parameter bindings and each numbered transfer's parameter map, so
				// all three refer to the same parameters.
				Map<IDbColumn, UUID> paramIdMap = Maps.toMap(internalKeyUniqueColumns,
					dbColumn -> UUID.randomUUID());
				if (!internalKeyTransfers.isEmpty())
				{
					if (internalKeyTransfers.size() != 1)
					{
						throw new MigrationBuilderException(
							IMessagesList.Messages.db_table_must_have_only_one_transfer_with_internal_key_column(
								dbTable));
					}
					IDbTransfer internalKeyTransfer = getOnlyElement(internalKeyTransfers);
					// The key and every grouping column must be SQL expressions because they go
					// into the MAX query's select list and WHERE clause.
					if (!internalKeyTransfer.hasSqlExpression(internalKey) || !internalKeyUniqueColumns.stream()
						.allMatch(internalKeyTransfer::hasSqlExpression))
					{
						throw new MigrationBuilderException(
							IMessagesList.Messages.columns_must_have_sql_expression_transfer(dbTable));
					}
					// Selects the maximum existing internal key for the same parent and separator values,
					// so that numbering of the other transfers continues after it
					startNumberSubSource = Sources.sqlSource(
						select(
							columns(
								assign(
									MAX_KEY_COLUMN_NAME,
									max(internalKeyTransfer.getColumnExpression(internalKey))
								)
							),
							from(internalKeyTransfer.getSqlRowSource()),
							where(
								internalKeyUniqueColumns.stream()
									.map(dbColumn -> eq(internalKeyTransfer.getColumnExpression(dbColumn),
										param(name(paramIdMap.get(dbColumn).toString()))))
									.reduce(SqlExpressions::and).get()
							)
						),
						internalKeyUniqueColumns.stream()
							.map(dbColumn ->
							{
								// The parameter value is read from the row under the external
								// column keyed by the same UUID and must be a
								// ConstantSqlExpression, or the cast fails.
								UUID paramId = paramIdMap.get(dbColumn);
								return paramInfo(name(paramId.toString()),
									(Function<IRow, ConstantSqlExpression> & Serializable) row ->
										(ConstantSqlExpression) row.getObject(Columns.external(paramId)));
							})
							.collect(Collectors.toList())
					);
				}
				for (IDbTransfer transfer : dbTransfers)
				{
					// Transfers that already fill the key, including the one queried by the
					// sub-source, are skipped; only the others get a generated key.
					if (!transfer.getColumns().contains(internalKey))
					{
						Source<?> rowSource = transfer.getRowSource();
						// A fresh id per transfer names the sub-source attached to its row source,
						// and the start-number function looks it up by the same id.
						UUID subSourceId = UUID.randomUUID();
						if (startNumberSubSource != null)
						{
							rowSource = Sources.sourceWithSubSources(rowSource, ImmutableMap.of(subSourceId,
								startNumberSubSource));
						}
						// Maps each parameter UUID to this transfer's function for the matching
						// grouping column, so the sub-source runs with the current row's parent
						// and separator values.
						Map<UUID, Function<IRow, Object>> subSourceParamFunctions = internalKeyUniqueColumns.stream()
							.collect(Collectors.toMap(paramIdMap::get, dbColumn ->
								Functions.castResult(transfer.getColumnFunction(dbColumn))));
						// The key functions unwrap each ConstantSqlExpression to its plain value;
						// the intersection casts make these lambdas Serializable.
						transfer.setRowSource(Sources.rowNumerator(rowSource,
							internalKeyUniqueColumns.stream()
								.map(dbColumn -> Functions.compose(transfer.getColumnFunction(dbColumn),
									(Function<ConstantSqlExpression, Object> & Serializable)
										ConstantSqlExpression::getValue)
								)
								.collect(Collectors.toList()),
							startNumberSubSource == null ?
								(Function<IRow, Integer> & Serializable) row -> 0 :
								(Function<IRow, Integer> & Serializable) row ->
								{
									try (IRowSet rs = row.getObject(Columns.subSource(subSourceId,
										Maps.transformValues(subSourceParamFunctions,
											subSourceFunction -> subSourceFunction.apply(row)))))
									{
										if (rs.next())
										{
											byte[] value = rs.getRow().getObject(
												Columns.sqlColumn(MAX_KEY_COLUMN_NAME, byte[].class));
											// A NULL maximum, which SQL MAX gives when no row
											// matches, or an empty result both yield 0; otherwise
											// the first four bytes are read big-endian, e.g. 00 00
											// 00 07 gives 7.
											return value == null ? 0 : ByteBuffer.wrap(value).getInt();
										}
										return 0;
									}
								}
						));
						// The row number becomes a four-byte big-endian array, e.g. 8 gives 00 00
						// 00 08, which constantCreator(BINARY) then turns into the column's SQL
						// constant.
						transfer.addColumn(
							internalKey,
							Functions.compose((Function<IRow, Object> & Serializable) row ->
								ByteBuffer.allocate(4).putInt(row.getObject(Columns.rowNumber())).array(),
								constantGenerator.constantCreator(BINARY)
							)
						);
					}
				}
			}
		}
	}

	/**
	 * Fixes the grouping order as parent reference column, then independent separator columns; the
	 * immutable list rejects a null element.
	 */
	private List<IDbColumn> internalKeyUniqueColumns(IDbTable dbTable, IChangesModelMapping mapping)
	{
		ImmutableList.Builder<IDbColumn> internalKeyUniqueColumns = ImmutableList.builder();
		internalKeyUniqueColumns.add(mapping.getParentReferenceColumn(dbTable));
		internalKeyUniqueColumns.addAll(mapping.getIndependentSeparatorColumns(dbTable));
		return internalKeyUniqueColumns.build();
	}
}
