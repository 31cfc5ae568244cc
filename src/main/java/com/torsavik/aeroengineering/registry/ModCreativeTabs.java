/*
 * Registers the mod's single creative inventory tab through a NeoForge DeferredRegister and fills
 * it with the mod's blocks, crafting items and the kerosene bucket. The tab holder stays
 * unresolved until register attaches the deferred register to the mod event bus. The contents are
 * looked up from ModBlocks, ModItems and ModFluids only when the game builds the tab, after those
 * entries already exist.
 */
package com.torsavik.aeroengineering.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    /**
     * Deferred register for the creative tab registry under the aeroengineering namespace. Entries
     * added to it are created only after register(eventBus) has attached it.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister
            .create(Registries.CREATIVE_MODE_TAB, "aeroengineering");

    /**
     * Resolves to the tab built by the supplier below, registered as
     * aeroengineering:aero_engineering_tab. The title is a translation key, so the visible name
     * comes from the language files. The icon is a supplier, so the engine fan stack is made only
     * when the tab asks for it, not while this field initializes.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> AERO_ENGINEERING_TAB =
            CREATIVE_MODE_TABS.register("aero_engineering_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.aeroengineering"))
                    .icon(() -> ModBlocks.ENGINE_FAN.asStack())
                    .displayItems((parameters, output) -> {
                        // Items appear in the tab in the order of these calls, so moving a line
                        // moves its slot. Vanilla rejects adding the same stack twice, so each
                        // entry must stay unique. Blocks left out of this list, such as the engine
                        // propeller, the encased shaft and the encased pipe, get no slot in the
                        // tab.
                        output.accept(ModBlocks.ENGINE_FAN.get());
                        output.accept(ModBlocks.LARGE_ENGINE_FAN.get());
                        output.accept(ModBlocks.HUD_DISPLAY.get());
                        output.accept(ModBlocks.ENGINE_CASING.get());
                        output.accept(ModBlocks.COPYCAT_ENGINE_CASING.get());
                        output.accept(ModBlocks.COPYCAT_ENGINE_CASING_STAIRS.get());
                        output.accept(ModBlocks.COPYCAT_ENGINE_CASING_SLAB.get());
                        output.accept(ModBlocks.COPYCAT_ENGINE_NOZZLE.get());
                        output.accept(ModBlocks.COPYCAT_ENGINE_NOZZLE_STAIRS.get());
                        output.accept(ModBlocks.COPYCAT_ENGINE_NOZZLE_SLAB.get());
                        output.accept(ModBlocks.ADJUSTABLE_COPYCAT_SAIL.get());
                        output.accept(ModBlocks.ADJUSTABLE_COPYCAT_SAIL_TOP.get());
                        output.accept(ModBlocks.ADJUSTABLE_COPYCAT_SAIL_BOTTOM.get());
                        output.accept(ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL.get());
                        output.accept(ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL_TOP.get());
                        output.accept(ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL_BOTTOM.get());
                        output.accept(ModBlocks.ENGINE_COMPRESSOR.get());
                        output.accept(ModBlocks.ENGINE_COMBUSTOR.get());
                        output.accept(ModBlocks.ENGINE_TURBINE.get());
                        output.accept(ModBlocks.ENGINE_EXHAUST_CONE.get());
                        output.accept(ModBlocks.ENGINE_AFTERBURNER.get());
                        output.accept(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get());
                        output.accept(ModBlocks.ENGINE_EXHAUST_NOZZLE.get());
                        output.accept(ModBlocks.AIRFLOW_NOZZLE.get());
                        output.accept(ModBlocks.VECTOR_BEARING.get());
                        output.accept(ModBlocks.ENGINE_GEARBOX.get());
                        output.accept(ModBlocks.GAS_TURBINE_GEARBOX.get());
                        output.accept(ModBlocks.TURBOSHAFT_GEARBOX.get());
                        output.accept(ModBlocks.AIRBORNE_RADAR.get());
                        output.accept(ModBlocks.MISSILE_ASSEMBLY_STATION.get());
                        // The plain items from ModItems follow the blocks, and the fluid bucket
                        // comes last.
                        output.accept(ModItems.NETHERITE_POWDER.get());
                        output.accept(ModItems.AVIATION_ALLOY_INGOT.get());
                        output.accept(ModItems.AVIATION_ALLOY_SHEET.get());
                        output.accept(ModItems.AVIATION_BLADE.get());
                        output.accept(ModItems.COMPRESSOR_COMPONENT.get());
                        output.accept(ModItems.TURBINE_COMPONENT.get());
                        output.accept(ModItems.VECTOR_COMPONENT.get());
                        output.accept(ModItems.MISSILE_THRUSTER.get());
                        output.accept(ModItems.ENGINE_MONITOR_HELMET.get());
                        output.accept(ModItems.COORDINATE_FORM.get());
                        output.accept(ModFluids.AVIATION_KEROSENE_BUCKET.get());
                    })
                    .build());

    /**
     * Must be called with the mod event bus during startup. Without it the tab is never registered
     * and AERO_ENGINEERING_TAB never resolves.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
