// Stand-in for the unavailable 1C module com._1c.dmf.model.changes (changes model); written from this project's callers.
package com._1c.dmf.model.changes;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Changes from a source model to a target model: migrations that fill target entities, and controls.
 * Entity relations are computed: one group per top-level entity with all its descendants.
 */
public final class ChangesModel {
    private final EntitiesModel source;
    private final EntitiesModel target;
    private final List<Migration> migrations;
    private final List<Control> controls;
    private final ImmutableSet<ImmutableSet<Entity>> sourceRelations;
    private final ImmutableSet<ImmutableSet<Entity>> targetRelations;

    public ChangesModel(EntitiesModel source, EntitiesModel target, List<Migration> migrations, List<Control> controls) {
        this.source = checkNotNull(source, "source must not be null");
        this.target = checkNotNull(target, "target must not be null");
        checkArgument(source != target, "source and target must be different models");
        for (Migration m : migrations) {
            checkArgument(m.getEntity().getModel() == target, "%s does not fill an entity of the target model", m);
        }
        this.migrations = ImmutableList.copyOf(migrations);
        this.controls = ImmutableList.copyOf(controls);
        this.sourceRelations = relations(source);
        this.targetRelations = relations(target);
    }

    private static ImmutableSet<ImmutableSet<Entity>> relations(EntitiesModel model) {
        Map<Entity, ImmutableSet.Builder<Entity>> groups = new LinkedHashMap<>();
        for (Entity entity : model) {
            Entity root = entity;
            while (root.hasParent())
                root = root.getParent();
            groups.computeIfAbsent(root, r -> ImmutableSet.builder()).add(entity);
        }
        return groups.values().stream().map(ImmutableSet.Builder::build).collect(ImmutableSet.toImmutableSet());
    }

    public EntitiesModel getSource() { return source; }
    public EntitiesModel getTarget() { return target; }
    public ImmutableSet<ImmutableSet<Entity>> getSourceEntityRelations() { return sourceRelations; }
    public ImmutableSet<ImmutableSet<Entity>> getTargetEntityRelations() { return targetRelations; }
    public List<Migration> getMigrations() { return migrations; }

    /** The migrations that fill the given target entity (compared by identity). */
    public List<Migration> getMigrationsForEntity(Entity targetEntity) {
        return migrations.stream().filter(m -> m.getEntity() == targetEntity).collect(ImmutableList.toImmutableList());
    }

    public List<Control> getControls() { return controls; }
}
