/*
 * Bootstraps the mod. A static Registrate instance gets its creative-tab, tooltip and
 * English-language defaults when the class loads. NeoForge then constructs the class, and the
 * constructor attaches lifecycle listeners to the mod bus, calls the registry holder classes,
 * subscribes the instance to the game bus and registers the client and server configs. Common
 * setup later runs movement checks and a goggles predicate on the main thread. During play, the
 * game-bus handlers add a fallback mass line to goggle tooltips for this mod's block items. They
 * also pass the position and state from block place, break and neighbour-update events to
 * EngineStructure.markDirtyAround.
 */
package com.torsavik.aeroengineering;

import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.content.block.EngineCasingPlacementHelper;
import com.torsavik.aeroengineering.content.block.EngineExhaustNozzlePlacementHelper;
import com.torsavik.aeroengineering.content.contraption.AeroEngineeringMovementChecks;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModCreativeTabs;
import com.torsavik.aeroengineering.registry.ModEntities;
import com.torsavik.aeroengineering.registry.ModFluids;
import com.torsavik.aeroengineering.registry.ModItems;
import com.torsavik.aeroengineering.registry.ModMenuTypes;
import com.torsavik.aeroengineering.registry.ModNavigationTargets;
import com.torsavik.aeroengineering.registry.ModPackets;
import com.torsavik.aeroengineering.registry.ModParticleTypes;
import com.torsavik.aeroengineering.registry.ModSoundEvents;
import com.mojang.logging.LogUtils;
import com.simibubi.create.content.equipment.goggles.GogglesItem;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.KineticStats;
import com.simibubi.create.foundation.item.TooltipModifier;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateLangProvider;

import dev.ryanhcode.sable.mixinterface.block_properties.BlockStateExtension;
import dev.simulated_team.simulated.client.BlockPropertiesTooltip;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

/**
 * The annotation value must equal the mod id declared in the mod's metadata. NeoForge finds this
 * class by that id, constructs it once during loading and injects the mod event bus and mod
 * container into the constructor.
 */
@Mod(AeroEngineering.MODID)
public class AeroEngineering
{
    /**
     * This namespace is used by every id that modloc and REGISTRATE build, and it is the value
     * compared in onItemTooltip. The language keys below spell it out literally, so renaming it
     * means renaming all of them too.
     */
    public static final String MODID = "aeroengineering";

    /**
     * Builds an id in this mod's namespace. For example, modloc("engine_fan") gives
     * aeroengineering:engine_fan. fromNamespaceAndPath throws if the path holds characters outside
     * the allowed lowercase set, so callers must pass paths that are already valid.
     */
    public static ResourceLocation modloc(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
    /**
     * LogUtils names this logger after the calling class. It is used for the info and debug lines
     * in commonSetup and onServerStarting.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * This is created during class initialisation, before the constructor runs, so it already
     * exists when anything the constructor triggers reaches for it. Java runs static initialisers
     * in textual order, which is why this field is assigned before the static block below uses it.
     */
    public static final CreateRegistrate REGISTRATE = CreateRegistrate.create(MODID);

    static {
        // Registrate applies this default to entries created after the call. Any item that does
        // not pick a tab of its own lands in the vanilla Combat tab.
        REGISTRATE.defaultCreativeTab(CreativeModeTabs.COMBAT);
        // Each registered item gets a tooltip modifier that first adds Create's item description
        // in the standard palette and then adds kinetic stats. mapNull turns a null result from
        // KineticStats.create into a modifier that does nothing, so the chain never calls into
        // null.
        REGISTRATE.setTooltipModifierFactory(item -> new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE)
                .andThen(TooltipModifier.mapNull(KineticStats.create(item))));
        // Registers the English table as a language data generator. addEnglishTranslations runs
        // only when data generation is executed, and the game reads the generated language file.
        // Edits here therefore show up in game only after resources are regenerated.
        REGISTRATE.addDataGenerator(ProviderType.LANG, AeroEngineering::addEnglishTranslations);
    }

    /**
     * Every key here must match a key passed to Component.translatable, or a name derived from a
     * registry id, or players see the raw key. The language provider rejects a key added twice, so
     * a duplicate line makes the data run fail. Each %s is filled in order from the component's
     * arguments, so a key with one %s needs one argument at its call sites.
     */
    private static void addEnglishTranslations(RegistrateLangProvider provider) {
        // The creative tab title comes first, followed by three section labels that share its
        // itemGroup prefix.
        provider.add("itemGroup.aeroengineering", "Aero Engineering");
        provider.add("itemGroup.aeroengineering.section.engines", "Aviation Engines");
        provider.add("itemGroup.aeroengineering.section.aerodynamics", "Aerodynamic Equipment");
        provider.add("itemGroup.aeroengineering.section.avionics", "Avionics");
        provider.add("fluid.aeroengineering.aviation_kerosene", "Aviation Kerosene");
        // The bucket key follows the item.<namespace>.<path> form that the game derives from an
        // item id. It only applies while the bucket keeps the id aviation_kerosene_bucket.
        provider.add("item.aeroengineering.aviation_kerosene_bucket", "Aviation Kerosene Bucket");
        provider.add("scroll.aeroengineering.vector_bearing.max_angle", "Maximum Vector Angle");
        // The single %s receives the retraction direction when the message is built.
        provider.add("message.aeroengineering.folding_landing_gear_bearing.retraction_direction", "Retraction direction: %s");
        // Menu titles and button labels share a menu.aeroengineering.<menu> prefix. Entries
        // containing %s take one formatted value, such as a strength, a pulse step or a signal
        // level.
        provider.add("menu.aeroengineering.engine_combustor", "Combustor Redstone Control");
        provider.add("menu.aeroengineering.engine_combustor.increase_frequency", "Increase Frequency");
        provider.add("menu.aeroengineering.engine_combustor.decrease_frequency", "Decrease Frequency");
        provider.add("menu.aeroengineering.engine_combustor.redstone_strength", "Redstone Strength: %s");
        provider.add("menu.aeroengineering.engine_combustor.pulse_step", "Pulse Step: %s");
        provider.add("menu.aeroengineering.engine_combustor.reset", "Reset");
        provider.add("menu.aeroengineering.engine_combustor.external_redstone_power", "External Redstone Power");
        provider.add("menu.aeroengineering.engine_afterburner", "Afterburner Redstone Control");
        provider.add("menu.aeroengineering.engine_afterburner.frequency", "Redstone Frequency");
        provider.add("menu.aeroengineering.engine_afterburner.signal", "Signal: %s");
        provider.add("menu.aeroengineering.engine_afterburner.active", "Afterburning");
        provider.add("menu.aeroengineering.engine_afterburner.inactive", "Standby");
        provider.add("menu.aeroengineering.engine_exhaust_cone", "Exhaust Cone Reverse Thrust Control");
        provider.add("menu.aeroengineering.engine_exhaust_cone.frequency", "Redstone Frequency");
        provider.add("menu.aeroengineering.engine_exhaust_cone.signal", "Signal: %s");
        provider.add("menu.aeroengineering.engine_exhaust_cone.active", "Reverse Thrust");
        provider.add("menu.aeroengineering.engine_exhaust_cone.inactive", "Standby");
        provider.add("menu.aeroengineering.vector_bearing", "Vector Afterburner Control");
        // Each direction has its own key with one %s for that direction's value. The max_angle
        // text adds the degree unit itself, so its argument should be a bare number.
        provider.add("menu.aeroengineering.vector_bearing.east", "East: %s");
        provider.add("menu.aeroengineering.vector_bearing.west", "West: %s");
        provider.add("menu.aeroengineering.vector_bearing.south", "South: %s");
        provider.add("menu.aeroengineering.vector_bearing.north", "North: %s");
        provider.add("menu.aeroengineering.vector_bearing.up", "Up: %s");
        provider.add("menu.aeroengineering.vector_bearing.down", "Down: %s");
        provider.add("menu.aeroengineering.vector_bearing.max_angle", "Max Angle: %s deg");
        provider.add("menu.aeroengineering.vector_bearing.afterburner", "Afterburner: %s");
        // The three frequency pairs of the radar menu each have a full label and a short signal
        // label. The short SW, CF and LN forms each take one %s for the current signal.
        provider.add("menu.aeroengineering.airborne_radar", "Airborne Radar Fire Control");
        provider.add("menu.aeroengineering.airborne_radar.switch_frequency", "Switch Target");
        provider.add("menu.aeroengineering.airborne_radar.confirm_frequency", "Confirm / Cancel");
        provider.add("menu.aeroengineering.airborne_radar.launch_frequency", "Launch Missile");
        provider.add("menu.aeroengineering.airborne_radar.switch_signal", "SW %s");
        provider.add("menu.aeroengineering.airborne_radar.confirm_signal", "CF %s");
        provider.add("menu.aeroengineering.airborne_radar.launch_signal", "LN %s");
        provider.add("menu.aeroengineering.airborne_radar.reset_launchers", "Reset Launchers");
        // Tooltip text is split into label. keys for names, one physics. key for the mass line,
        // and value. keys for words such as engine types and complete or incomplete.
        provider.add("tooltip.aeroengineering.label.fluid", "Fluid");
        provider.add("tooltip.aeroengineering.label.fluid_buffer", "Fluid Buffer");
        provider.add("tooltip.aeroengineering.label.internal_redstone", "Internal Redstone Strength");
        provider.add("tooltip.aeroengineering.label.fuel_consumption", "Fuel Consumption");
        provider.add("tooltip.aeroengineering.label.engine_structure", "Engine Structure");
        provider.add("tooltip.aeroengineering.label.engine_type", "Engine Type");
        provider.add("tooltip.aeroengineering.label.engine_casing", "Engine Casing");
        provider.add("tooltip.aeroengineering.label.exhaust_nozzle", "Exhaust Nozzle");
        provider.add("tooltip.aeroengineering.label.reverse_thrust", "Reverse Thrust");
        provider.add("tooltip.aeroengineering.label.thrust_multiplier", "Thrust Multiplier");
        provider.add("tooltip.aeroengineering.label.rotation_axis", "Rotation Axis");
        provider.add("tooltip.aeroengineering.label.radar_range", "Radar Range");
        provider.add("tooltip.aeroengineering.label.radar_lock", "Radar Lock");
        // onItemTooltip looks this up with one argument, 1.0, which fills the %s inside the
        // parentheses.
        provider.add("tooltip.aeroengineering.physics.mass", "Heavy (%s kpg)");
        provider.add("tooltip.aeroengineering.value.none", "None");
        provider.add("tooltip.aeroengineering.value.turbofan", "Turbofan");
        provider.add("tooltip.aeroengineering.value.afterburning_turbofan", "Afterburning Turbofan");
        provider.add("tooltip.aeroengineering.value.variable_airflow_afterburning_turbofan", "Variable Airflow Afterburning Turbofan");
        provider.add("tooltip.aeroengineering.value.vectoring_turbofan", "Vectoring Turbofan");
        provider.add("tooltip.aeroengineering.value.gas_turbine", "Gas Turbine");
        provider.add("tooltip.aeroengineering.value.turboshaft", "Turboshaft Engine");
        provider.add("tooltip.aeroengineering.value.complete", "Complete");
        provider.add("tooltip.aeroengineering.value.incomplete", "Incomplete");
        // These are chat and overlay messages. The bound message takes the launcher slot as its
        // one argument. The highlight message and the bound tooltip take the slot plus three more
        // arguments that print a position.
        provider.add("message.aeroengineering.hud_display.bound", "HUD Display linked to Pilot Helmet");
        provider.add("message.aeroengineering.radar_launcher_binding.bound", "Missile Assembly Station bound as launcher %s");
        // The limit of 8 is fixed in this text rather than read from code, so it must be edited by
        // hand if the binding limit changes.
        provider.add("message.aeroengineering.radar_launcher_binding.full", "This radar already has 8 bound launchers");
        provider.add("message.aeroengineering.radar_launcher_binding.single_item", "Bind one Missile Assembly Station item at a time");
        provider.add("message.aeroengineering.radar_launcher_binding.none", "This Missile Assembly Station is not bound to a radar");
        provider.add("message.aeroengineering.radar_launcher_binding.highlight", "Bound radar for launcher %s: %s %s %s");
        provider.add("tooltip.aeroengineering.missile_assembly_station.bound", "Bound launcher %s to radar at %s %s %s");
        provider.add("hud.aeroengineering.hud_display.empty", "No HUD data");
        // Ponder keys follow <mod>.ponder.<scene>.header and text_<n>. The scene code must request
        // exactly these ids, so renaming or renumbering a line here needs the same change wherever
        // the scene is defined.
        provider.add("aeroengineering.ponder.basic_turbofan_engine.header", "Basic Turbofan Engine Operation");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_1", "Assemble the five-block engine core from intake to exhaust.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_2", "The Engine Fan sits at the intake end.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_3", "The Compressor is placed directly behind the fan.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_4", "The Combustor sits in the middle and burns Aviation Kerosene.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_5", "The Turbine is installed behind the combustor.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_6", "The Exhaust Cone finishes the basic five-block core.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_7", "When all five blocks are ordered and facing correctly, the engine can run.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_8", "Fluid systems can deliver Aviation Kerosene.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_9", "Shift-right-click the Combustor to configure redstone frequencies and the step size for increasing or decreasing engine power.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_10", "Without casing, the engine spins and produces thrust.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_11", "Engine Casing can encase fluid pipes near the engine.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_12", "Engine Casing around the core greatly increases thrust.");
        provider.add("aeroengineering.ponder.basic_turbofan_engine.text_13", "Adding an Exhaust Nozzle ring behind the engine gives extra thrust.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.header", "High-Bypass Turbofan Engine Operation");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_1", "Build a high-bypass turbofan by replacing the intake Engine Fan with a Large Engine Fan.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_2", "The Large Engine Fan sits at the intake end and provides the bypass airflow.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_3", "The Compressor still sits directly behind the fan.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_4", "The Combustor burns Aviation Kerosene in the engine core.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_5", "The rest of the five-block turbofan core remains Compressor, Combustor, Turbine, and Exhaust Cone.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_6", "Fuel delivery works the same as a normal turbofan.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_7", "Configure the Combustor frequencies and power step just like the basic turbofan.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_8", "Bind an Engine Gearbox to the Combustor, then place it within the surrounding 3x3x3 area. It outputs kinetic stress capacity while the Combustor is started.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_9", "Without casing, the high-bypass turbofan already spins and produces thrust.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_10", "The Large Engine Fan does not need a surrounding casing ring to keep the engine casing complete.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_11", "Casing starts behind the Large Engine Fan, around the Compressor and hot core, and still increases thrust.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_12", "An Exhaust Nozzle ring behind the engine adds more thrust.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_13", "High-bypass turbofans can use the Exhaust Cone thrust reverser frequency.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_14", "When reverse thrust is active, the airflow points forward and produces small reverse thrust.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_15", "Right-click the Large Engine Fan, then scroll its value box to change propeller size.");
        provider.add("aeroengineering.ponder.high_bypass_turbofan_engine.text_16", "Scrolling the value up makes the Large Engine Fan visibly larger.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.header", "Afterburning Turbofan Engine Operation");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_1", "Assemble the afterburning engine core from intake to exhaust.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_2", "The Engine Fan sits at the intake end.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_3", "The Compressor is placed directly behind the fan.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_4", "The Combustor sits in the middle and burns Aviation Kerosene.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_5", "The Turbine is installed behind the combustor.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_6", "Use an Afterburner instead of the Exhaust Cone to build an afterburning turbofan core.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_7", "This core can run normally, then switch to afterburning when signalled.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_8", "Fluid systems can deliver Aviation Kerosene.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_9", "Configure the redstone frequencies and power step used to raise or lower engine power.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_10", "Configure the redstone frequency that switches the Afterburner on.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_11", "Without casing, the engine spins and produces thrust.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_12", "Engine Casing can encase fluid pipes near the engine.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_13", "Engine Casing around the core greatly increases thrust.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_14", "Afterburning engines use a matching Exhaust Nozzle ring behind the Afterburner.");
        provider.add("aeroengineering.ponder.afterburning_turbofan_engine.text_15", "When the Afterburner is switched on, it produces enormous thrust and burns Aviation Kerosene much faster.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.header", "Variable Airflow Afterburning Turbofan Engine Operation");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_1", "Assemble the variable airflow afterburning engine core from intake to exhaust.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_2", "The Engine Fan sits at the intake end.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_3", "The Compressor is placed directly behind the fan.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_4", "The Combustor sits in the middle and burns Aviation Kerosene.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_5", "The Turbine is installed behind the combustor.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_6", "Use a Variable Airflow Afterburner behind the turbine to enable adjustable exhaust flow.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_7", "Attach a Variable Airflow Nozzle directly behind it; this replaces the normal nozzle ring.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_8", "The nozzle reads the Combustor's signal and animates its blades to match engine power.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_9", "Fluid systems can deliver Aviation Kerosene.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_10", "Configure the redstone frequencies and power step used to raise or lower engine power.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_11", "Bind an Engine Gearbox to the Combustor, then place it within the surrounding 3x3x3 area. It outputs kinetic stress capacity while the Combustor is started.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_12", "Configure the afterburner frequency separately; when it is active, the nozzle opens fully.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_13", "Without casing, the engine spins and produces thrust.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_14", "Engine Casing can encase fluid pipes near the engine.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_15", "Engine Casing and its three copycat variants can surround the core and greatly increase thrust.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_16", "A complete Variable Airflow Nozzle changes its opening with the Combustor's current signal strength.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_17", "Signal strength 3 keeps the nozzle wide and the exhaust broad for low power.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_18", "Signal strength 9 narrows the nozzle and strengthens the exhaust stream.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_19", "Signal strength 15 closes the nozzle furthest and produces the strongest normal airflow.");
        provider.add("aeroengineering.ponder.variable_airflow_afterburning_turbofan_engine.text_20", "When afterburning is switched on, the afterburner beam takes over and the nozzle opens for maximum flow.");
        // The radar scene reuses the Switch, Confirm and Launch names from the radar menu keys
        // above. Keep both in step if a button is renamed.
        provider.add("aeroengineering.ponder.airborne_radar.header", "Using the Airborne Radar");
        provider.add("aeroengineering.ponder.airborne_radar.text_1", "The Airborne Radar scans nearby physicalized Sable structures.");
        provider.add("aeroengineering.ponder.airborne_radar.text_2", "The Radar needs external kinetic stress. Connect power to its shaft axis before it can scan.");
        provider.add("aeroengineering.ponder.airborne_radar.text_3", "It consumes kinetic stress; higher absolute rotation speed gives a longer scan range.");
        provider.add("aeroengineering.ponder.airborne_radar.text_4", "Sneak-right-click with an empty hand to open the fire-control frequency menu.");
        provider.add("aeroengineering.ponder.airborne_radar.text_5", "The menu has three redstone-link frequency pairs: Switch, Confirm, and Launch.");
        provider.add("aeroengineering.ponder.airborne_radar.text_6", "Switch Target cycles the tracked target among valid fire-control contacts while no target is confirmed.");
        provider.add("aeroengineering.ponder.airborne_radar.text_7", "Confirm / Cancel locks the tracked target. Trigger it again to cancel the confirmed lock.");
        provider.add("aeroengineering.ponder.airborne_radar.text_8", "Launch Missile fires one ready bound launcher at the confirmed target, then clears the lock.");
        provider.add("aeroengineering.ponder.airborne_radar.text_9", "Fire-control contacts must be inside radar range and inside the forward aim cone.");
        provider.add("aeroengineering.ponder.airborne_radar.text_10", "A nearby Velocity Sensor supplies the preferred forward direction; otherwise the radar uses structure motion, then block facing.");
        provider.add("aeroengineering.ponder.airborne_radar.text_11", "Right-click the Radar with a single Missile Assembly Station item to reserve and bind a launcher slot. A Radar can bind up to 8 stations.");
        provider.add("aeroengineering.ponder.airborne_radar.text_12", "Place the bound station. It registers with the Radar and can launch ready assembled missiles.");
        provider.add("aeroengineering.ponder.airborne_radar.text_13", "Wrench a bound station to highlight the Radar it belongs to.");
        provider.add("aeroengineering.ponder.airborne_radar.text_14", "The bound Radar is highlighted so you can find and manage the launcher connection.");
        provider.add("aeroengineering.ponder.airborne_radar.text_15", "Open the Radar menu and press Reset Launchers to clear every reserved or placed launcher binding.");
        provider.add("aeroengineering.ponder.hud_display.header", "Using the HUD Display");
        provider.add("aeroengineering.ponder.hud_display.text_1", "Place the HUD Display directly above the Simulated Linked Typewriter, in front of a Create Seat.");
        provider.add("aeroengineering.ponder.hud_display.text_2", "Sneak-right-click the Display with a configured Pilot Helmet to copy the helmet HUD data onto the screen.");
        provider.add("aeroengineering.ponder.hud_display.text_3", "The Display renders the same enabled HUD instruments and monitor entries as the helmet.");
        provider.add("aeroengineering.ponder.hud_display.text_4", "Bind engine and weapon blocks, such as a Combustor and Missile Assembly Station, to show power state and launcher loadout.");
        provider.add("aeroengineering.ponder.hud_display.text_5", "Bind a Navigation Table, Velocity Sensor, Gimbal Sensor, and Altitude Sensor for navigation and flight instruments.");
        provider.add("aeroengineering.ponder.hud_display.text_6", "When the copied helmet data includes an Airborne Radar, fire-control contacts appear on the HUD Display.");
        provider.add("aeroengineering.ponder.hud_display.text_7", "Nearby physicalized structures become radar contacts behind the pilot's forward view.");
        provider.add("aeroengineering.ponder.hud_display.text_8", "As contacts move, the HUD Display updates their relative positions.");
        provider.add("aeroengineering.ponder.hud_display.text_9", "Trigger the Switch Target frequency to move the tracked target marker between contacts.");
        provider.add("aeroengineering.ponder.hud_display.text_10", "Trigger Confirm / Cancel to turn the tracked marker into a confirmed fire-control lock.");
        provider.add("aeroengineering.ponder.hud_display.text_11", "Trigger Launch Missile after confirming a target; the HUD Display clears or changes the lock as fire control updates.");
        provider.add("aeroengineering.ponder.hud_display.text_12", "If no copied helmet data is present, the screen shows the empty HUD message instead.");
        provider.add("aeroengineering.ponder.missile_assembly_station.header", "Assembling physical missiles");
        provider.add("aeroengineering.ponder.missile_assembly_station.text_1", "Right-click the Radar with a Missile Assembly Station item to bind a launcher slot before placing it.");
        provider.add("aeroengineering.ponder.missile_assembly_station.text_2", "Place the bound Assembly Station.");
        provider.add("aeroengineering.ponder.missile_assembly_station.text_3", "Build a multi-block missile directly below the station. Light gray concrete is enough for this example.");
        provider.add("aeroengineering.ponder.missile_assembly_station.text_4", "Use Super Glue to frame the missile body so the station can assemble the whole glued structure.");
        provider.add("aeroengineering.ponder.missile_assembly_station.text_5", "Right-click the station with a Missile Thruster. The thruster mounts below the station and carries the assembled missile.");
        provider.add("aeroengineering.ponder.missile_assembly_station.text_6", "The Lever is placed one block above the Assembly Station.");
        provider.add("aeroengineering.ponder.missile_assembly_station.text_7", "Power the station with redstone, such as a Lever, to assemble the glued missile body onto the thruster.");
        provider.add("aeroengineering.ponder.missile_assembly_station.text_8", "After assembly, the station is loaded and the bound Radar can launch it when fire control sends Launch Missile.");
        provider.add("aeroengineering.ponder.pilot_helmet.header", "Binding and configuring the Pilot Helmet");
        provider.add("aeroengineering.ponder.pilot_helmet.text_1", "Targets must be inside the same physicalized Sable structure.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_2", "Hold the Pilot Helmet and sneak-right-click a readable block to bind it.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_3", "Repeat this on other blocks in that structure. Sneak-right-click a bound block again to remove it.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_4", "Equip the helmet, then press the HUD manager key (H by default).");
        provider.add("aeroengineering.ponder.pilot_helmet.text_5", "Select a target to rename it, hide it, or choose which information entries it displays.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_6", "Dynamic HUD instruments use Altitude, Velocity, Gimbal, and Navigation targets.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_7", "Engine blocks still use normal information panels; they do not create flight instruments.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_8", "The Altitude Sensor supplies the altitude tape on the dynamic HUD.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_9", "The Velocity Sensor supplies speed and heading. Reverse its positive direction when the HUD direction does not match the physical structure.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_10", "The Gimbal Sensor supplies pitch and roll. Swap the pitch and roll axes when their HUD directions do not match the physical structure.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_11", "The Navigation Table still accepts its normal targets, including compasses, recovery compasses, maps, and redstone magnets.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_12", "It also accepts a configured Coordinate Form as a waypoint target.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_13", "A Coordinate Form adds a target approach heading to the HUD. Bind a Velocity Sensor as well so the HUD can compare the structure's heading with the approach direction.");
        provider.add("aeroengineering.ponder.pilot_helmet.text_14", "The HUD manager can toggle dynamic instruments, resize them, and apply the direction corrections for each matching sensor.");
        // Like the 8-launcher limit above, the figure of 12 targets is fixed text and must be
        // edited by hand if the helmet's limit changes.
        provider.add("aeroengineering.ponder.pilot_helmet.text_15", "A helmet supports up to 12 targets, all belonging to one physical structure.");
    }

    /**
     * NeoForge calls this once with the mod's own bus. Listeners are attached first, then each
     * registry class is called so its entries are declared before the bus fires registration
     * events. Those events fire only after construction returns, so nothing here can read
     * registered objects yet.
     */
    public AeroEngineering(IEventBus modEventBus, ModContainer modContainer)
    {
        // commonSetup fires after registration has finished, so it can safely refer to registered
        // items such as the helmet.
        modEventBus.addListener(this::commonSetup);
        // Hooks Registrate's registration and data-generation handlers into the mod bus. Without
        // this call, nothing declared through REGISTRATE would be processed, including the
        // language generator above.
        REGISTRATE.registerEventListeners(modEventBus);
        modEventBus.addListener(this::registerCapabilities);
        // Method references are passed as listeners here, so the bus works out each event type
        // from the referenced method's parameter.
        modEventBus.addListener(ModFluids::registerClientExtensions);
        modEventBus.addListener(ModPackets::register);

        // Entries must be declared before registration events fire, which is why these calls sit
        // in the constructor. The classes given modEventBus receive the bus directly; the others
        // are called without arguments.
        ModBlocks.register();
        ModBlockEntities.register();
        ModEntities.register();
        ModNavigationTargets.register(modEventBus);
        ModItems.register();
        ModFluids.register(modEventBus);
        ModMenuTypes.register();
        ModParticleTypes.register(modEventBus);
        ModSoundEvents.register(modEventBus);
        ModCreativeTabs.register(modEventBus);


        // Registers this instance on the game bus, so each @SubscribeEvent method below is called
        // for its event type. An instance registration only picks up non-static methods, which is
        // why these handlers are instance methods.
        NeoForge.EVENT_BUS.register(this);
        
        // The client config loads on the client only. The server config loads per world when a
        // server starts and is synced to clients that connect.
        modContainer.registerConfig(ModConfig.Type.CLIENT, ModConfigs.CLIENT_SPEC);
        modContainer.registerConfig(ModConfig.Type.SERVER, ModConfigs.SERVER_SPEC);
    }

    /**
     * This is a mod-bus handler that runs after registration. Setup events for different mods may
     * run in parallel, so work that touches shared Create state goes through enqueueWork, which
     * runs it later on the main thread.
     */
    private void commonSetup(final FMLCommonSetupEvent event)
    {
        LOGGER.info("Aero Engineering common setup");
        event.enqueueWork(() -> {
            // If the helper id fields are not compile-time constants, reading them initialises
            // their classes, so these debug lines also make sure both placement helper classes
            // have run their static setup.
            LOGGER.debug("Engine casing placement helper id: {}", EngineCasingPlacementHelper.PLACEMENT_HELPER_ID);
            LOGGER.debug("Engine exhaust nozzle placement helper id: {}", EngineExhaustNozzlePlacementHelper.PLACEMENT_HELPER_ID);
            AeroEngineeringMovementChecks.register();
            // Create counts a player as wearing goggles when any added predicate matches. With
            // this predicate, an engine monitor helmet in the head slot passes isWearingGoggles,
            // which also lets the mass line in onItemTooltip appear.
            GogglesItem.addIsWearingPredicate(player ->
                ModItems.ENGINE_MONITOR_HELMET.isIn(player.getItemBySlot(EquipmentSlot.HEAD))
            );
        });
    }

    /**
     * Hands capability registration to ModBlockEntities. This event fires after registration, so
     * the block entity types already exist when it runs.
     */
    private void registerCapabilities(final RegisterCapabilitiesEvent event)
    {
        ModBlockEntities.registerCapabilities(event);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event)
    {
        // This handler only writes an info line when a server starts. It changes no state.
        LOGGER.info("HELLO from server starting");
    }

    /**
     * Appends a fallback mass line to this mod's block items while the player counts as wearing
     * goggles. For example, a mod block whose default state yields no mass component gets one
     * extra line made of a space followed by the dark grey mass text. Non-block items and blocks
     * from other mods are left untouched.
     */
    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event)
    {
        // Only block items can carry block physics properties. The pattern match binds blockItem
        // for the checks below.
        if (!(event.getItemStack().getItem() instanceof BlockItem blockItem)) {
            return;
        }

        // There are three guards here. The block's registry namespace must equal MODID, the event
        // must have an entity (ItemTooltipEvent may carry none), and that entity must count as
        // wearing goggles, whether through real goggles or the helmet predicate added in
        // commonSetup.
        if (!MODID.equals(blockItem.getBlock().builtInRegistryHolder().key().location().getNamespace())
            || event.getEntity() == null
            || !GogglesItem.isWearingGoggles(event.getEntity())) {
            return;
        }

        // Blocks without a mass entry get a default mass line in the goggle tooltip
        BlockStateExtension properties =
            (BlockStateExtension)
                (Object) blockItem.getBlock().defaultBlockState();
        // Only the block's default state is consulted, so a mass set on other states is not
        // considered. A null component from getMassComponent is the case that receives the
        // fallback line. The double cast through Object above lets javac accept a cast to an
        // interface that a mixin adds to BlockState at runtime.
        if (BlockPropertiesTooltip.getMassComponent(
            properties,
            blockItem,
            true
        ) == null) {
            // The line starts with a literal space and then appends the translated mass text. That
            // text receives 1.0 as its one argument and dark grey styling, so it reads in the same
            // muted colour as neighbouring detail lines.
            event.getToolTip().add(Component.literal(" ")
                .append(Component.translatable(
                    "tooltip.aeroengineering.physics.mass",
                    1.0D
                ).withStyle(ChatFormatting.DARK_GRAY)));
        }
    }

    /**
     * Handles a block placed by an entity by passing the position and the newly placed state to
     * EngineStructure.
     */
    @SubscribeEvent
    public void onEngineStructureBlockPlaced(BlockEvent.EntityPlaceEvent event)
    {
        // getLevel returns a LevelAccessor. Only instances of Level continue, because
        // markDirtyAround takes a Level, and any other accessor is skipped.
        if (event.getLevel() instanceof Level level) {
            EngineStructure.markDirtyAround(level, event.getPos(), event.getPlacedBlock());
        }
    }

    /**
     * This event fires before the block is removed. getState therefore still returns the block
     * being broken rather than air, and that is the state handed to markDirtyAround.
     */
    @SubscribeEvent
    public void onEngineStructureBlockBroken(BlockEvent.BreakEvent event)
    {
        if (event.getLevel() instanceof Level level) {
            EngineStructure.markDirtyAround(level, event.getPos(), event.getState());
        }
    }

    /**
     * Handles a block that notifies its neighbours of a change; getState is the state now at that
     * position. Placements and breaks usually notify neighbours as well, so markDirtyAround can
     * run more than once for a single change, once through the specific event and again through
     * this one.
     */
    @SubscribeEvent
    public void onEngineStructureNeighborChanged(BlockEvent.NeighborNotifyEvent event)
    {
        // The same Level filter as in the place and break handlers applies here, so the three
        // handlers feed EngineStructure the same way.
        if (event.getLevel() instanceof Level level) {
            EngineStructure.markDirtyAround(level, event.getPos(), event.getState());
        }
    }

}
