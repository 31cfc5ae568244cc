/*
 * Registers one navigation target type, "coordinate_form", in the shared navigation target
 * registry under the "aeroengineering" namespace, and makes the coordinate form item carry that
 * target by default. The register method must attach the deferred register to the mod event bus so
 * entries get created, and the nested subscriber reads both registered holders when default
 * components are built.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.content.navigation.CoordinateFormNavigationTarget;

import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;
import dev.simulated_team.simulated.index.SimDataComponents;
import dev.simulated_team.simulated.index.SimRegistries;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModNavigationTargets {

    /**
     * Entries added here are only queued until register attaches this to the mod bus.
     */
    private static final DeferredRegister<NavigationTarget> TARGETS =
            DeferredRegister.create(SimRegistries.Keys.NAVIGATION_TARGET, "aeroengineering");

    public static final DeferredHolder<NavigationTarget, CoordinateFormNavigationTarget> COORDINATE_FORM =
            TARGETS.register("coordinate_form", CoordinateFormNavigationTarget::new);

    public static void register(IEventBus modEventBus) {
        TARGETS.register(modEventBus);
    }

    @EventBusSubscriber(modid = "aeroengineering", bus = EventBusSubscriber.Bus.MOD)
    public static class Events {
        /**
         * Setting the default component means every coordinate form item stack starts with this
         * target unless the stack overrides it.
         */
        @SubscribeEvent
        public static void modifyDefaultComponents(ModifyDefaultComponentsEvent event) {
            // Give the coordinate form item its navigation target by default
            event.modify(ModItems.COORDINATE_FORM.get(), builder ->
                    builder.set(SimDataComponents.TARGET, COORDINATE_FORM.get()));
        }
    }
}
