// Stand-in for Simulated's SimDataComponents: item data components read by the navigation table.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;
import java.util.UUID;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SimDataComponents {
    public static final DataComponentType<NavigationTarget> TARGET = register("navigation_target");
    public static final DataComponentType<UUID> LODESTONE_COMPASS_SUBLEVEL_TRACKER = register("lodestone_compass_sublevel_tracker");

    private SimDataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("simulated", name),
                DataComponentType.<T>builder().build());
    }
}
