// Stand-in for Simulated's SimRegistries: the simulated:navigation_target registry, created with its key.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SimRegistries {
    public static final Registry<NavigationTarget> NAVIGATION_TARGET = Keys.REGISTRY;

    private SimRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<NavigationTarget>> NAVIGATION_TARGET =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("simulated", "navigation_target"));
        // Created and added to BuiltInRegistries.REGISTRY as soon as the key is used (DeferredRegister.create), before the loader fires RegisterEvent.
        private static final Registry<NavigationTarget> REGISTRY =
                Registry.register(BuiltInRegistries.REGISTRY, NAVIGATION_TARGET.location(), new MappedRegistry<>(NAVIGATION_TARGET));

        private Keys() {
        }
    }
}
