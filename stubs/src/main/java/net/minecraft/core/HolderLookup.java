// Stand-in for Minecraft's HolderLookup: registries reached by key (the stand-ins hold one set of registries, BuiltInRegistries).
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<T> r = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
            if (r == null) throw new IllegalStateException("Missing registry: " + key);
            return r;
        }
    }
}
