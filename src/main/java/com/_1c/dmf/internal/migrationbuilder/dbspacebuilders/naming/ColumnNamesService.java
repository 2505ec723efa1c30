/*
 * Builds SQL column names for entity attributes and for fixed service columns. An attribute name
 * starts with an underscore and the attribute's own name. The column kind then adds either a
 * type-column suffix or, for attributes with more than one type, an underscore and a one-letter
 * kind code, and reference kinds add a further reference suffix. Separator column names follow a
 * simpler rule that is limited to single-typed attributes.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders.naming;

import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.model.entities.RefType;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import static com._1c.dmf.sql.SqlIdentifier.name;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Iterables.size;

/**
 * Implementation of IColumnNamesService
 */
public class ColumnNamesService implements IColumnNamesService
{
	private static final String UNDERLYING = "_";
    private static final String TYPE_SUFFIX = "_TYPE";
    private static final String REF_COMPLEX_TYPE_SUFFIX = "R";
    private static final String REF_SUFFIX = "RRef";

    /**
     * Kind codes are used only when an attribute has several types; NUMERIC and INTEGER share N,
     * and both reference kinds share R.
     */
    private static final Map<DataTypeColumnKind, String> COMPLEX_TYPE_SUFFIX_MAP = ImmutableMap
        .<DataTypeColumnKind, String> builder()
        .put(DataTypeColumnKind.BOOL, "L")
        .put(DataTypeColumnKind.ROWVERSION, "V")
        .put(DataTypeColumnKind.NUMERIC, "N")
        .put(DataTypeColumnKind.INTEGER, "N")
        .put(DataTypeColumnKind.STRING, "S")
        .put(DataTypeColumnKind.DATETIME, "T")
        .put(DataTypeColumnKind.BINARY, "B")
        .put(DataTypeColumnKind.REF_TABLE_ID, REF_COMPLEX_TYPE_SUFFIX)
        .put(DataTypeColumnKind.REF_ID, REF_COMPLEX_TYPE_SUFFIX)
        .build();

    /**
     * Appended for reference kinds whether the attribute has one type or several.
     */
    private static final Map<DataTypeColumnKind, String> REF_COLUMN_SUFFIX_MAP = ImmutableMap
        .<DataTypeColumnKind, String> builder()
        .put(DataTypeColumnKind.REF_TABLE_ID, "TRef")
        .put(DataTypeColumnKind.REF_ID, REF_SUFFIX)
        .build();
    
    /**
     * Type kinds a parent separator attribute may have; BINARY, ROWVERSION and UNDEFINED are not
     * among them.
     */
    private static final Set<DataTypeKind> SEPARATOR_TYPE_KINDS = ImmutableSet.of(
    	DataTypeKind.BOOLEAN, 
    	DataTypeKind.NUMERIC,
    	DataTypeKind.DATETIME,
    	DataTypeKind.STRING,
    	DataTypeKind.REF);

    @Override
    public SqlIdentifier attribute(Attribute attribute, DataTypeColumnKind columnKind)
    {
        checkNotNull(attribute, "attribute must not be null");
        checkNotNull(columnKind, "columnKind must not be null");

        StringBuilder name = new StringBuilder(UNDERLYING);
        name.append(attribute.getName());

        // The TYPE kind ignores the type count: attribute Owner gives _Owner_TYPE.
        if (DataTypeColumnKind.TYPE.equals(columnKind))
        {
            name.append(TYPE_SUFFIX);
        }
        else
        {
            // Example: attribute Owner with two types and kind REF_ID gives _Owner, then _R, then
            // RRef, that is _Owner_RRRef; with a single type it is _OwnerRRef.
            if (size(attribute.getTypes()) > 1)
            {
                name.append(UNDERLYING);
                name.append(COMPLEX_TYPE_SUFFIX_MAP.get(columnKind));
            }
            if (REF_COLUMN_SUFFIX_MAP.containsKey(columnKind))
            {
                name.append(REF_COLUMN_SUFFIX_MAP.get(columnKind));
            }
        }

        return name(name.toString());
    }
    
    @Override
    public SqlIdentifier parentReference(Attribute parentRefSelf)
    {
        // Uses the string form of the attribute's entity, so the result is an underscore, that
        // text, an underscore, the attribute name and RRef.
        return name(UNDERLYING + parentRefSelf.getEntity() + "_" + parentRefSelf.getName() + REF_SUFFIX);
    }
    
    @Override
    public SqlIdentifier internalKey()
    {
        return name("_KeyField");
    }

    @Override
    public SqlIdentifier hash()
    {
        return name("_DataSeparationHash");
    }

	@Override
	public SqlIdentifier parentSeparator(Attribute attribute) {
		checkNotNull(attribute, "attribute must not be null");
		// Multi-typed attributes, kinds outside SEPARATOR_TYPE_KINDS and references that are not
		// RefType.ONE are each rejected with IllegalArgumentException.
		checkArgument(attribute.getTypes().isSingleType(), "attribute must be single type");
		checkArgument(SEPARATOR_TYPE_KINDS.contains(attribute.getTypes().getSingleType().getKind()), 
			"attribute must be one of %s type", SEPARATOR_TYPE_KINDS);
		checkArgument(!attribute.getTypes().getSingleType().getKind().equals(DataTypeKind.REF) ||
				attribute.getTypes().getSingleType().getRefType().equals(RefType.ONE), 
			"attribute with reference type must have REF ONE reference type");
		String name = UNDERLYING + attribute.getName();
        // Only reference separators get RRef; a string separator named Code stays _Code.
        if (attribute.getTypes().getSingleType().getKind().equals(DataTypeKind.REF))
        	name += REF_SUFFIX;
        return name(name);
	}
}
