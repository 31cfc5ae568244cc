// Stand-in for Registrate's EntityEntry: only what Aero Engineering calls.
package com.tterrag.registrate.util.entry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityEntry<T extends Entity> extends RegistryEntry<EntityType<?>, EntityType<T>> {
    public EntityEntry(ResourceKey<EntityType<?>> key) {
        super(key);
    }

    public T create(Level level) {
        return get().create(level);
    }
}
