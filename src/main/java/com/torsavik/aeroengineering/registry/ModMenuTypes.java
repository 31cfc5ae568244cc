/*
 * Registers six menu types through one generic helper over the shared Registrate, pairing each
 * with the screen class that displays it. The helper is an overload of register taking three
 * arguments. The no-argument register only triggers class initialization, so that the field
 * initializers run.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.content.client.CoordinateFormScreen;
import com.torsavik.aeroengineering.content.menu.AirborneRadarMenu;
import com.torsavik.aeroengineering.content.menu.AirborneRadarScreen;
import com.torsavik.aeroengineering.content.menu.CoordinateFormMenu;
import com.torsavik.aeroengineering.content.menu.EngineAfterburnerMenu;
import com.torsavik.aeroengineering.content.menu.EngineAfterburnerScreen;
import com.torsavik.aeroengineering.content.menu.EngineCombustorMenu;
import com.torsavik.aeroengineering.content.menu.EngineCombustorScreen;
import com.torsavik.aeroengineering.content.menu.EngineExhaustConeMenu;
import com.torsavik.aeroengineering.content.menu.EngineExhaustConeScreen;
import com.torsavik.aeroengineering.content.menu.VectorBearingMenu;
import com.torsavik.aeroengineering.content.menu.VectorBearingScreen;
import com.tterrag.registrate.builders.MenuBuilder;
import com.tterrag.registrate.util.entry.MenuEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ModMenuTypes {

    /**
     * The screen factory is wrapped in a supplier, so the screen constructor reference is
     * evaluated only when Registrate calls that supplier. The five entries below follow the same
     * pattern.
     */
    public static final MenuEntry<EngineCombustorMenu> ENGINE_COMBUSTOR = register(
            "engine_combustor", EngineCombustorMenu::new, () -> EngineCombustorScreen::new);

    public static final MenuEntry<EngineAfterburnerMenu> ENGINE_AFTERBURNER = register(
            "engine_afterburner", EngineAfterburnerMenu::new, () -> EngineAfterburnerScreen::new);

    public static final MenuEntry<EngineExhaustConeMenu> ENGINE_EXHAUST_CONE = register(
            "engine_exhaust_cone", EngineExhaustConeMenu::new, () -> EngineExhaustConeScreen::new);

    public static final MenuEntry<VectorBearingMenu> VECTOR_BEARING = register(
            "vector_bearing", VectorBearingMenu::new, () -> VectorBearingScreen::new);

    public static final MenuEntry<CoordinateFormMenu> COORDINATE_FORM = register(
            "coordinate_form", CoordinateFormMenu::new, () -> CoordinateFormScreen::new);

    public static final MenuEntry<AirborneRadarMenu> AIRBORNE_RADAR = register(
            "airborne_radar", AirborneRadarMenu::new, () -> AirborneRadarScreen::new);

    /**
     * S must be a Screen that also implements MenuAccess for the same menu type C, so a screen can
     * be paired only with its own menu. The entry returned has already been registered.
     */
    private static <C extends AbstractContainerMenu, S extends Screen & MenuAccess<C>>
    MenuEntry<C> register(String name,
                          MenuBuilder.ForgeMenuFactory<C> factory,
                          NonNullSupplier<MenuBuilder.ScreenFactory<C, S>> screenFactory) {
        return AeroEngineering.REGISTRATE.menu(name, factory, screenFactory).register();
    }

    /**
     * Has no body. Calling it initializes the class, which registers all six menus.
     */
    public static void register() {}
}
