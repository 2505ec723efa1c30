/*
 * Turns each set of related entities into a list of their tables and registers that list as one
 * table group at the configured position, with one addTableGroup call per set.
 */
package com._1c.dmf.internal.migrationbuilder.dbspacebuilders;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.model.entities.Entity;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.stream.Collectors;

public class DbTableGroupsBuilder implements IDbSpaceBuilder {

    private final DbPosition position;
    private final ImmutableSet<ImmutableSet<Entity>> entityGroups;

    public DbTableGroupsBuilder(DbPosition position, ImmutableSet<ImmutableSet<Entity>> entityGroups) {
        Preconditions.checkNotNull(position, "position must not be null");
        Preconditions.checkNotNull(entityGroups, "entityGroups must not be null");
        this.position = position;
        this.entityGroups = entityGroups;
    }

    @Override
    public void build(IDbSpace dbSpace, IChangesModelMapping mapping) {
        // Tables are looked up with mapping.getTableByEntity, so entity-to-table links must
        // already exist, as recorded by DbTablesBuilderFromEntitiesModel. Tables within a group
        // follow the set's iteration order, and an empty set yields an empty group.
        entityGroups.stream()
                .map(group -> group.stream()
                        .map(mapping::getTableByEntity)
                        .collect(Collectors.toList()))
                .forEach(group -> dbSpace.addTableGroup(position, group));
    }

}
