/*
 * Starts the mod once through AeroTestWorld.newLevel and checks what it registered. For each
 * built-in registry it counts the entries in the mod's namespace and compares a set of them with
 * fixed totals. It then looks up a few entries by id to check their class, identity and reverse
 * key, and creates a block entity from its registered type. Finally it checks the renderers,
 * screens and key mapping gathered on the client side, and that the lifecycle hooks return the
 * loader's server.
 */
package com.torsavik.aeroengineering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsavik.aeroengineering.content.block.EngineFanBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem;
import com.torsavik.aeroengineering.registry.ModBlocks;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.loading.LoaderStandIn;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

class AeroEngineeringStartTest {
    @Test
    void startRegistersEveryEntryOfTheMod() {
        AeroTestWorld.newLevel();

        // The TreeMap is keyed by the registry id as a string, and each value counts only that
        // registry's keys whose namespace equals MODID; a registry holding none of the mod's
        // entries maps to 0.
        Map<String, Integer> counts = new TreeMap<>();
        BuiltInRegistries.REGISTRY.keySet().forEach(id -> counts.put(id.toString(), (int) BuiltInRegistries.REGISTRY.get(id).keySet()
                .stream().filter(key -> key.getNamespace().equals(AeroEngineering.MODID)).count()));
        assertEquals(45, counts.get("minecraft:block"));
        assertEquals(46, counts.get("minecraft:item"));
        assertEquals(23, counts.get("minecraft:block_entity_type"));
        assertEquals(4, counts.get("minecraft:entity_type"));
        assertEquals(6, counts.get("minecraft:menu"));
        assertEquals(2, counts.get("minecraft:fluid"));
        assertEquals(1, counts.get("neoforge:fluid_type"));
        assertEquals(1, counts.get("minecraft:particle_type"));
        assertEquals(6, counts.get("minecraft:sound_event"));
        assertEquals(1, counts.get("minecraft:creative_mode_tab"));
        assertEquals(1, counts.get("simulated:navigation_target"));

        assertInstanceOf(EngineFanBlock.class, BuiltInRegistries.BLOCK.get(AeroEngineering.modloc("engine_fan")));
        assertSame(ModBlocks.ENGINE_COMBUSTOR.get(), BuiltInRegistries.BLOCK.get(AeroEngineering.modloc("engine_combustor")));
        assertInstanceOf(EngineMonitorHelmetItem.class, BuiltInRegistries.ITEM.get(AeroEngineering.modloc("engine_monitor_helmet")));
        // Building from the registered type with the combustor's default state proves that the
        // type creates the combustor's block entity class.
        assertInstanceOf(EngineCombustorBlockEntity.class, BuiltInRegistries.BLOCK_ENTITY_TYPE.get(AeroEngineering.modloc("engine_combustor"))
                .create(BlockPos.ZERO, ModBlocks.ENGINE_COMBUSTOR.getDefaultState()));
        // Checks the reverse lookup from the block instance back to its id.
        assertEquals(AeroEngineering.modloc("engine_fan"), BuiltInRegistries.BLOCK.getKey(ModBlocks.ENGINE_FAN.get()));

        // These are the sizes of the collections filled by the client registration events for
        // entity renderers, block entity renderers and menu screens.
        assertEquals(4, EntityRenderersEvent.RegisterRenderers.ENTITY_RENDERERS.size());
        assertEquals(16, EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.size());
        assertEquals(6, RegisterMenuScreensEvent.SCREENS.size());
        // The mod's HUD key must be among the client options' key mappings, found by its name.
        assertTrue(Arrays.stream(Minecraft.getInstance().options.keyMappings)
                .anyMatch(key -> key.getName().equals("key.aeroengineering.monitor_helmet_hud")));
        // assertSame requires the very same server object, not just an equal one.
        assertSame(LoaderStandIn.server, ServerLifecycleHooks.getCurrentServer());
    }
}
