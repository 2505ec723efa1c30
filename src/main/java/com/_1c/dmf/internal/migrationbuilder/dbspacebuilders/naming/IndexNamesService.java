/*
 * Builds SQL index names for entities. For the internal key, hash and hash-reference indexes, a
 * compatibility mode that passes the VERSION_8_3_10 check selects an underscore-prefixed name. Any
 * other mode goes through index8311, which puts a fixed suffix between the table name and its
 * locality suffix, both taken from the injected table names service. Named indexes combine
 * shortened parent and entity names, the index name and one letter per data type kind.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming;

import com._1c.dmf.common.UnexpectedEnumValueException;
import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.Index;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.inject.Inject;

import java.util.List;

import static com._1c.dmf.sql.SqlIdentifier.name;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Implementation of IIndexNamesService
 */
public class IndexNamesService implements IIndexNamesService
{
	private static final String UNDERLYING = "_";
	/**
	 * Longest length nameDigest keeps from a name.
	 */
	public static final int NAME_DIGEST_SIZE = 12;
    
    private static final String INTERNAL_KEY_INDEX_NAME = "_IntKeyInd";
    private static final String INTERNAL_KEY_INDEX_NAME_8_3_11 = "S" + UNDERLYING + "KIDX"; 
    private static final String PRIMARY_KEY_HASH_SUFFIX = "HPK";
	private static final String PRIMARY_KEY_HASH_SUFFIX_8_3_11 = "S" + UNDERLYING + PRIMARY_KEY_HASH_SUFFIX;
	private static final String PRIMARY_KEY_SUFFIX = "PK";
	private static final String PRIMARY_KEY_SUFFIX_8_3_11 = "S" + UNDERLYING + PRIMARY_KEY_SUFFIX;
	
	/**
	 * Set by field injection; index8311, and so every name built through it, reads this field.
	 */
	@Inject
	private ITableNamesService tableNamesService;
	
	@Override
	public SqlIdentifier internalKeyIndex(Entity entity, CompatibilityMode compatibilityMode)
	{
	    checkNotNull(entity, "entity must not be null");

		if (compatibilityMode.checkCompatibility(CompatibilityMode.VERSION_8_3_10))
		{
		    // Digests of the parent name, the entity name and the fixed index name are joined, and
		    // only the parent and entity parts are separated by an underscore.
		    return name(UNDERLYING + nameDigest(entity.getParent().getName()) + "_" 
		        + nameDigest(entity.getName()) + nameDigest(INTERNAL_KEY_INDEX_NAME));
		}
		return index8311(entity, INTERNAL_KEY_INDEX_NAME_8_3_11);
	}
	
	@Override
	public SqlIdentifier hashIndex(Entity entity, CompatibilityMode compatibilityMode)
	{
		return compatibilityMode.checkCompatibility(CompatibilityMode.VERSION_8_3_10) ? 
			name(UNDERLYING + entity.getName() + PRIMARY_KEY_HASH_SUFFIX) : 
			index8311(entity, PRIMARY_KEY_HASH_SUFFIX_8_3_11);
	}

	@Override
	public SqlIdentifier hashRefIndex(Entity entity, CompatibilityMode compatibilityMode)
	{
		return compatibilityMode.checkCompatibility(CompatibilityMode.VERSION_8_3_10) ? 
			name(UNDERLYING + entity.getName() + PRIMARY_KEY_SUFFIX) : 
			index8311(entity, PRIMARY_KEY_SUFFIX_8_3_11);
	}

	@Override
	public SqlIdentifier index(Index index, List<DataTypeKind> types)
	{
	    checkNotNull(index, "index must not be null");
	    checkNotNull(types, "types must not be null");
		
		StringBuilder sb = new StringBuilder(UNDERLYING);
		
		if (index.getEntity().hasParent())
		{
			sb.append(nameDigest(index.getEntity().getParent().getName()));
			sb.append("_");
		}

		sb.append(nameDigest(index.getEntity().getName()));
		sb.append("_");
		sb.append(index.getName());
		// An empty type list adds nothing; types STRING and NUMERIC add _SN.
		if (!types.isEmpty())
		{
			sb.append("_");
			for (DataTypeKind type : types)
			{
				sb.append(suffix(type));
			}
		}

		return name(sb.toString());
	}

    @Override
    public SqlIdentifier index(Entity entity, int number)
    {
        // The ordinal is zero-based here but one-based in the name: number 0 gives suffix 1.
        return index8311(entity, Integer.toString(number + 1));
    }
	
	private SqlIdentifier index8311(Entity entity, String suffix)
	{   
	    // With TableNamesService, entity Item under parent Doc with locality id 100 gives
	    // _Doc_Item_S_KIDXX34 for the internal key index.
	    return name(tableNamesService.tableWithoutLocalitySuffix(entity) + "_" +
	        suffix + tableNamesService.localitySuffix(entity));
	}

	/**
	 * Get name digest for parameter: trailing digits kept, the rest filled from the name's start
	 * @param name source name
	 * @return String
	 */
	private static String nameDigest(String name)
	{	
		StringBuilder sb = new StringBuilder();
		
		// Trailing digits are collected from the end, at most twelve; then as many leading
		// characters as fit go in front without overlapping them. VeryLongEntityName7 yields 7 and
		// VeryLongEnt, so VeryLongEnt7, while Catalog15 fits and stays whole.
		for (int i = 0; i < NAME_DIGEST_SIZE; i++)
		{
			Character c = name.charAt(name.length() - (i + 1));
			if (!Character.isDigit(c))
			{
				break;
			}
			sb.insert(0, c);
		}
		
		if (NAME_DIGEST_SIZE - sb.length() > 0)
		{	
			sb.insert(0, name.substring(0, Math.min(NAME_DIGEST_SIZE - sb.length(), name.length() - sb.length())));
		}
		
		return sb.toString();
	}

	private String suffix(DataTypeKind type) 
	{
		// Same letters as the column kind codes, plus E for UNDEFINED; any other kind throws
		// UnexpectedEnumValueException.
		switch (type) 
		{
			case UNDEFINED:
				return "E";
			case BOOLEAN:
				return "L";
			case ROWVERSION:
				return "V";
			case NUMERIC:
				return "N";
			case STRING:
				return "S";
			case DATETIME:
				return "T";
			case BINARY:
				return "B";
			case REF:
				return "R";
			default:
			    throw new UnexpectedEnumValueException(type);
		}
	}


}
