package com._1c.dmf.internal.migrationbuilder.evaluation;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.DataTypeList;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

/**
 * Describes a separator column: separator ID, data type column kind and data types.
 */
public class SeparatorColumnInfo {
	/**
	 * Combines two separator lists, skipping entries with an already present separator ID and column kind.
	 * Entries with the same separator ID must have the same types.
	 */
	public static List<SeparatorColumnInfo> union(List<SeparatorColumnInfo> separators1,
			List<SeparatorColumnInfo> separators2) {
		// ImmutableList.of rejects null elements, so a null list argument throws
		// NullPointerException.
		return union(ImmutableList.of(separators1, separators2));
	}
	
	/**
	 * Combines separator lists, skipping entries with an already present separator ID and column kind.
	 * Entries with the same separator ID must have the same types.
	 */
	public static List<SeparatorColumnInfo> union(List<List<SeparatorColumnInfo>> separatorsList) {
		List<SeparatorColumnInfo> result = Lists.newArrayList();
		for (List<SeparatorColumnInfo> separators : separatorsList) {
			for (SeparatorColumnInfo sepInfo : separators) {
				// Keeps the first entry for each separator ID and column kind pair. Entries
				// already in the result that share an ID always have the same types, so the type
				// check in peek is still complete when noneMatch stops at the first match.
				if (result.stream()
						.filter(sci -> sci.getSeparatorId().equals(sepInfo.getSeparatorId()))
						.peek(sci -> {if (!sci.getTypes().equals(sepInfo.getTypes())) 
									throw new IllegalArgumentException(IMessagesList.Messages
										.separators_must_have_same_type(sci.getSeparatorId()));
									})
						.noneMatch(sci -> sci.getDataTypeColumnKind().equals(sepInfo.getDataTypeColumnKind()))) {
					
					// Input order is kept and the first occurrence wins. Each entry is compared
					// against the whole result, so the cost grows quadratically.
					result.add(sepInfo);
				}
			}
		}
		return result;
	}
	
	public static SeparatorColumnInfo separatorColumn(UUID separatorId, DataTypeColumnKind dataTypeColumnKind,
			DataTypeList dataTypes) {
		return new SeparatorColumnInfo(separatorId, dataTypeColumnKind, dataTypes);
	}
	
	private SeparatorColumnInfo(UUID separatorId, DataTypeColumnKind dataTypeColumnKind, DataTypeList dataTypes) {
		Preconditions.checkNotNull(separatorId, "separatorId must not be null");
		Preconditions.checkNotNull(dataTypeColumnKind, "dataTypeColumnKind must not be null");
		Preconditions.checkNotNull(dataTypes, "dataTypes must not be null");
		this.separatorId = separatorId;
		this.dataTypeColumnKind = dataTypeColumnKind;
		this.dataTypes = dataTypes;
	}
	
	/**
	 * Returns data type column kind.
	 */
	public DataTypeColumnKind getDataTypeColumnKind() {
		return dataTypeColumnKind;
	}
	
	/**
	 * Returns separator ID.
	 */
	public UUID getSeparatorId() {
		return separatorId;
	}
	
	/**
	 * Returns data types.
	 */
	public DataTypeList getTypes() {
		return dataTypes;
	}

	/**
	 * Equality uses all three fields, while union deduplicates only by separator ID and column
	 * kind.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SeparatorColumnInfo)) return false;
		
		SeparatorColumnInfo that = (SeparatorColumnInfo) o;
		
		if (!separatorId.equals(that.separatorId)) return false;
		if (dataTypeColumnKind != that.dataTypeColumnKind) return false;
		return dataTypes.equals(that.dataTypes);
	}

	@Override
	public int hashCode() {
		int result = separatorId.hashCode();
		result = 31 * result + dataTypeColumnKind.hashCode();
		result = 31 * result + dataTypes.hashCode();
		return result;
	}
	
	private final UUID separatorId;
	private final DataTypeColumnKind dataTypeColumnKind;
	private final DataTypeList dataTypes;
}
