/*
 * Runs the mod start in a test world and checks what the client side leaves registered. The first
 * test builds the creative tab and compares its items by id path against the expected order, then
 * posts the combat tab's content event to check no item ends up there. The second checks the pilot
 * helmet skull model, texture and renderer, the config screen factory on the mod's container, and
 * that ponder registration holds at least one entry in the mod's namespace.
 */
package com.torsavik.aeroengineering.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.block.PilotHelmetSkullType;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModCreativeTabs;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.SkullModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.LoaderStandIn;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.junit.jupiter.api.Test;

/** What the client side of the start leaves behind: the creative tab, the pilot helmet skull, the config screen and ponder plugin. */
class ClientStartTest {
    /**
     * The expected tab contents as item id paths, space-separated, in display order.
     */
    private static final String TAB = "engine_fan large_engine_fan hud_display engine_casing copycat_engine_casing copycat_engine_casing_stairs"
            + " copycat_engine_casing_slab copycat_engine_nozzle copycat_engine_nozzle_stairs copycat_engine_nozzle_slab adjustable_copycat_sail"
            + " adjustable_copycat_sail_top adjustable_copycat_sail_bottom adjustable_copycat_symmetric_sail adjustable_copycat_symmetric_sail_top"
            + " adjustable_copycat_symmetric_sail_bottom engine_compressor engine_combustor engine_turbine engine_exhaust_cone engine_afterburner"
            + " airflow_engine_afterburner engine_exhaust_nozzle airflow_nozzle vector_bearing engine_gearbox gas_turbine_gearbox turboshaft_gearbox"
            + " airborne_radar missile_assembly_station netherite_powder aviation_alloy_ingot aviation_alloy_sheet aviation_blade compressor_component"
            + " turbine_component vector_component missile_thruster engine_monitor_helmet coordinate_form aviation_kerosene_bucket";

    @Test
    void creativeTabHoldsTheModsEntriesInOrderAndCombatNone() {
        AeroTestWorld.newLevel();
        CreativeModeTab tab = ModCreativeTabs.AERO_ENGINEERING_TAB.get();
        // Builds the contents without operator items before the icon and items are read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, RegistryAccess.BUILTIN));
        assertSame(ModBlocks.ENGINE_FAN.get().asItem(), tab.getIconItem().getItem());
        assertEquals(41, tab.getDisplayItems().size());
        // peek checks each id's namespace while the paths are joined; it runs because collect
        // consumes the stream.
        assertEquals(TAB, tab.getDisplayItems().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()))
                .peek(id -> assertEquals(AeroEngineering.MODID, id.getNamespace())).map(id -> id.getPath()).collect(Collectors.joining(" ")));

        // Registrate's default tab for the mod is COMBAT; every item takes itself out of it.
        List<ItemStack> combat = new ArrayList<>();
        // The event starts with an empty list, and after listeners run it must still be empty.
        LoaderStandIn.post(new BuildCreativeModeTabContentsEvent(CreativeModeTab.builder().build(), CreativeModeTabs.COMBAT, combat));
        assertTrue(combat.isEmpty(), combat::toString);
    }

    @Test
    void clientStartRegistersHelmetSkullConfigScreenAndPonderPlugin() {
        AeroTestWorld.newLevel();
        // The pilot helmet skull type needs a skull model, its own texture and the vanilla skull
        // renderer for its block entity.
        assertInstanceOf(SkullModel.class, EntityRenderersEvent.CreateSkullModels.SKULL_MODELS.get(PilotHelmetSkullType.PILOT_HELMET));
        assertEquals(AeroEngineering.modloc("textures/entity/pilot_helmet.png"), SkullBlockRenderer.SKIN_BY_TYPE.get(PilotHelmetSkullType.PILOT_HELMET));
        assertInstanceOf(SkullBlockRenderer.class, EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS
                .get(ModBlockEntities.PILOT_HELMET_SKULL.get()).create(new BlockEntityRendererProvider.Context()));

        ModContainer container = LoaderStandIn.MODS.get(AeroEngineering.MODID);
        // The container's config screen factory is called with no parent screen and must give a
        // configuration screen.
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
        assertInstanceOf(ConfigurationScreen.class, screen);
        assertTrue(PonderIndex.registerAll().stream().anyMatch(entry -> entry.component().getNamespace().equals(AeroEngineering.MODID)));
    }
}
