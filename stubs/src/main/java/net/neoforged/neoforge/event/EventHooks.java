// Stand-in for NeoForge's EventHooks: the hooks the game's stand-ins call to post NeoForge events.
package net.neoforged.neoforge.event;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.LoaderStandIn;

public final class EventHooks {
    private EventHooks() {}

    public static void onCreativeModeTabBuildContents(CreativeModeTab tab, List<ItemStack> entries) {
        BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).ifPresent(key -> LoaderStandIn.post(new BuildCreativeModeTabContentsEvent(tab, key, entries)));
    }
}
