/*
 * Registers eleven items through the shared Registrate: seven plain crafting items that differ
 * only in name and texture, and four items backed by their own classes. Each chain sets a factory,
 * removes the item from the vanilla combat creative tab, declares a model for data generation, and
 * registers. Registration runs in the static field initializers, which are triggered by calling
 * the empty register method.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.content.item.AirToAirMissileItem;
import com.torsavik.aeroengineering.content.item.CoordinateFormItem;
import com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem;
import com.torsavik.aeroengineering.content.item.MissileThrusterItem;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;

public class ModItems {

    /**
     * A plain Item with a flat generated model whose layer0 texture is item/netherite_powder in
     * this mod's namespace. The six items below follow the same pattern, each with its own name.
     */
    public static final ItemEntry<Item> NETHERITE_POWDER = AeroEngineering.REGISTRATE
            .item("netherite_powder", Item::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.generated(ctx,
                    prov.modLoc("item/netherite_powder")))
            .register();

    public static final ItemEntry<Item> AVIATION_ALLOY_INGOT = AeroEngineering.REGISTRATE
            .item("aviation_alloy_ingot", Item::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.generated(ctx,
                    prov.modLoc("item/aviation_alloy_ingot")))
            .register();

    public static final ItemEntry<Item> AVIATION_ALLOY_SHEET = AeroEngineering.REGISTRATE
            .item("aviation_alloy_sheet", Item::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.generated(ctx,
                    prov.modLoc("item/aviation_alloy_sheet")))
            .register();

    public static final ItemEntry<Item> AVIATION_BLADE = AeroEngineering.REGISTRATE
            .item("aviation_blade", Item::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.generated(ctx,
                    prov.modLoc("item/aviation_blade")))
            .register();

    public static final ItemEntry<Item> COMPRESSOR_COMPONENT = AeroEngineering.REGISTRATE
            .item("compressor_component", Item::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.generated(ctx,
                    prov.modLoc("item/compressor_component")))
            .register();

    public static final ItemEntry<Item> TURBINE_COMPONENT = AeroEngineering.REGISTRATE
            .item("turbine_component", Item::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.generated(ctx,
                    prov.modLoc("item/turbine_component")))
            .register();

    public static final ItemEntry<Item> VECTOR_COMPONENT = AeroEngineering.REGISTRATE
            .item("vector_component", Item::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.generated(ctx,
                    prov.modLoc("item/vector_component")))
            .register();

    /**
     * The lang override supplies the hyphenated display name. The model reuses the vanilla
     * firework rocket texture rather than a mod texture.
     */
    public static final ItemEntry<AirToAirMissileItem> AIR_TO_AIR_MISSILE = AeroEngineering.REGISTRATE
            .item("air_to_air_missile", AirToAirMissileItem::new)
            .lang("Air-to-Air Missile")
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov
                    .withExistingParent(ctx.getName(), "minecraft:item/generated")
                    .texture("layer0", "minecraft:item/firework_rocket"))
            .register();

    /**
     * Builds the model with withExistingParent rather than generated, pointing layer0 at
     * item/missile_thruster in this mod's namespace.
     */
    public static final ItemEntry<MissileThrusterItem> MISSILE_THRUSTER = AeroEngineering.REGISTRATE
            .item("missile_thruster", MissileThrusterItem::new)
            .lang("Missile Thruster")
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov
                    .withExistingParent(ctx.getName(), "minecraft:item/generated")
                    .texture("layer0", prov.modLoc("item/missile_thruster")))
            .register();

    /**
     * The display name Pilot Helmet differs from the registry id. The empty model lambda writes no
     * model file during data generation.
     */
    public static final ItemEntry<EngineMonitorHelmetItem> ENGINE_MONITOR_HELMET = AeroEngineering.REGISTRATE
            .item("engine_monitor_helmet", EngineMonitorHelmetItem::new)
            .lang("Pilot Helmet")
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> {})
            .register();

    /**
     * Uses the same flat model pattern as the crafting items; the behaviour comes from the
     * CoordinateFormItem factory.
     */
    public static final ItemEntry<CoordinateFormItem> COORDINATE_FORM = AeroEngineering.REGISTRATE
            .item("coordinate_form", CoordinateFormItem::new)
            .removeTab(CreativeModeTabs.COMBAT)
            .model((ctx, prov) -> prov.generated(ctx,
                    prov.modLoc("item/coordinate_form")))
            .register();

    /**
     * Has no body. Calling it initializes the class, which runs every registration above.
     */
    public static void register() {}
}
