/*
 * Declares the mod's block entity types through the shared AeroEngineering.REGISTRATE builder.
 * Each type is tied to the blocks allowed to hold it and, where one is set, to a client renderer
 * or a Flywheel visual. Every static field runs its builder chain when the class loads, so the
 * entries are created only once register() or any other access loads this class. Several types
 * reuse one class or one renderer for different blocks. registerCapabilities is a separate event
 * handler that exposes the combustor's fluid storage once the types exist.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.content.blockentity.AirToAirMissilePylonBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.AirflowNozzleBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.CopycatEngineCasingBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.CopycatEngineNozzleBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.CopycatSailBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineAfterburnerBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineCompressorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineExhaustConeBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineGearboxBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EnginePropellerBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineTurbineBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.FoldingLandingGearBearingBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.HudDisplayBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.LargeEngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.PilotHelmetSkullBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.PropellerPitchControllerBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.VectorBearingBlockEntity;
import com.torsavik.aeroengineering.content.render.AirborneRadarShaftRenderer;
import com.torsavik.aeroengineering.content.render.AirflowNozzleRenderer;
import com.torsavik.aeroengineering.content.render.EngineAfterburnerRenderer;
import com.torsavik.aeroengineering.content.render.EngineCombustorRenderer;
import com.torsavik.aeroengineering.content.render.EngineCompressorRenderer;
import com.torsavik.aeroengineering.content.render.EngineFanRenderer;
import com.torsavik.aeroengineering.content.render.EngineFanVisual;
import com.torsavik.aeroengineering.content.render.EngineGearboxRenderer;
import com.torsavik.aeroengineering.content.render.EngineTurbineRenderer;
import com.torsavik.aeroengineering.content.render.FoldingLandingGearBearingRenderer;
import com.torsavik.aeroengineering.content.render.HudDisplayRenderer;
import com.torsavik.aeroengineering.content.render.LargeEngineFanRenderer;
import com.torsavik.aeroengineering.content.render.LargeEngineFanVisual;
import com.torsavik.aeroengineering.content.render.VectorBearingRenderer;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.ShaftRenderer;
import com.simibubi.create.content.kinetics.base.SingleAxisRotatingVisual;
import com.tterrag.registrate.util.entry.BlockEntityEntry;

import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public class ModBlockEntities {
    /**
     * The explicit type argument pins the builder's generic type for the constructor reference.
     * The standing and wall helmet blocks share this one type, and drawing is left to the vanilla
     * skull renderer.
     */
    public static final BlockEntityEntry<PilotHelmetSkullBlockEntity> PILOT_HELMET_SKULL = AeroEngineering.REGISTRATE
            .<PilotHelmetSkullBlockEntity>blockEntity("pilot_helmet_skull", PilotHelmetSkullBlockEntity::new)
            .validBlocks(ModBlocks.PILOT_HELMET_SKULL, ModBlocks.PILOT_HELMET_WALL_SKULL)
            .renderer(() -> SkullBlockRenderer::new)
            .register();

    /**
     * One type serves the full copycat casing block plus its stairs and slab variants, and the
     * nozzle entry below follows the same pattern.
     */
    public static final BlockEntityEntry<CopycatEngineCasingBlockEntity> COPYCAT_ENGINE_CASING = AeroEngineering.REGISTRATE
            .blockEntity("copycat_engine_casing", CopycatEngineCasingBlockEntity::new)
            .validBlocks(ModBlocks.COPYCAT_ENGINE_CASING, ModBlocks.COPYCAT_ENGINE_CASING_STAIRS, ModBlocks.COPYCAT_ENGINE_CASING_SLAB)
            .register();

    public static final BlockEntityEntry<CopycatEngineNozzleBlockEntity> COPYCAT_ENGINE_NOZZLE = AeroEngineering.REGISTRATE
            .blockEntity("copycat_engine_nozzle", CopycatEngineNozzleBlockEntity::new)
            .validBlocks(ModBlocks.COPYCAT_ENGINE_NOZZLE, ModBlocks.COPYCAT_ENGINE_NOZZLE_STAIRS, ModBlocks.COPYCAT_ENGINE_NOZZLE_SLAB)
            .register();

    /**
     * All six adjustable sail blocks share this single type: the plain and symmetric sails, each
     * in full, top and bottom forms. No renderer is attached.
     */
    public static final BlockEntityEntry<CopycatSailBlockEntity> COPYCAT_SAIL = AeroEngineering.REGISTRATE
            .blockEntity("copycat_sail", CopycatSailBlockEntity::new)
            .validBlocks(ModBlocks.ADJUSTABLE_COPYCAT_SAIL,
                    ModBlocks.ADJUSTABLE_COPYCAT_SAIL_TOP,
                    ModBlocks.ADJUSTABLE_COPYCAT_SAIL_BOTTOM,
                    ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL,
                    ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL_TOP,
                    ModBlocks.ADJUSTABLE_COPYCAT_SYMMETRIC_SAIL_BOTTOM)
            .register();

    public static final BlockEntityEntry<HudDisplayBlockEntity> HUD_DISPLAY = AeroEngineering.REGISTRATE
            .blockEntity("hud_display", HudDisplayBlockEntity::new)
            .validBlocks(ModBlocks.HUD_DISPLAY)
            .renderer(() -> HudDisplayRenderer::new)
            .register();

    /**
     * The visual is the Flywheel-instanced model. Passing false tells Create's builder not to also
     * run the regular renderer while that visual is active, so EngineFanRenderer is what draws the
     * fan when instancing is unavailable.
     */
    public static final BlockEntityEntry<EngineFanBlockEntity> ENGINE_FAN = AeroEngineering.REGISTRATE
            .blockEntity("engine_fan", EngineFanBlockEntity::new)
            .visual(() -> EngineFanVisual::new, false)
            .validBlocks(ModBlocks.ENGINE_FAN)
            .renderer(() -> EngineFanRenderer::new)
            .register();

    /**
     * The large fan uses the same pairing of an instanced visual with a fallback renderer as the
     * small fan.
     */
    public static final BlockEntityEntry<LargeEngineFanBlockEntity> LARGE_ENGINE_FAN = AeroEngineering.REGISTRATE
            .blockEntity("large_engine_fan", LargeEngineFanBlockEntity::new)
            .visual(() -> LargeEngineFanVisual::new, false)
            .validBlocks(ModBlocks.LARGE_ENGINE_FAN)
            .renderer(() -> LargeEngineFanRenderer::new)
            .register();

    /**
     * The propeller has its own block entity class but borrows the large fan's visual and
     * renderer. Any change to those two classes therefore also changes how the propeller is drawn.
     */
    public static final BlockEntityEntry<EnginePropellerBlockEntity> ENGINE_PROPELLER = AeroEngineering.REGISTRATE
            .blockEntity("engine_propeller", EnginePropellerBlockEntity::new)
            .visual(() -> LargeEngineFanVisual::new, false)
            .validBlocks(ModBlocks.ENGINE_PROPELLER)
            .renderer(() -> LargeEngineFanRenderer::new)
            .register();

    /**
     * The turbine, compressor, combustor and afterburner entries below each bind one block to a
     * plain renderer, with no Flywheel visual.
     */
    public static final BlockEntityEntry<EngineTurbineBlockEntity> ENGINE_TURBINE = AeroEngineering.REGISTRATE
            .blockEntity("engine_turbine", EngineTurbineBlockEntity::new)
            .validBlocks(ModBlocks.ENGINE_TURBINE)
            .renderer(() -> EngineTurbineRenderer::new)
            .register();

    public static final BlockEntityEntry<EngineCompressorBlockEntity> ENGINE_COMPRESSOR = AeroEngineering.REGISTRATE
            .blockEntity("engine_compressor", EngineCompressorBlockEntity::new)
            .validBlocks(ModBlocks.ENGINE_COMPRESSOR)
            .renderer(() -> EngineCompressorRenderer::new)
            .register();

    public static final BlockEntityEntry<EngineCombustorBlockEntity> ENGINE_COMBUSTOR = AeroEngineering.REGISTRATE
            .blockEntity("engine_combustor", EngineCombustorBlockEntity::new)
            .validBlocks(ModBlocks.ENGINE_COMBUSTOR)
            .renderer(() -> EngineCombustorRenderer::new)
            .register();

    public static final BlockEntityEntry<EngineAfterburnerBlockEntity> ENGINE_AFTERBURNER = AeroEngineering.REGISTRATE
            .blockEntity("engine_afterburner", EngineAfterburnerBlockEntity::new)
            .validBlocks(ModBlocks.ENGINE_AFTERBURNER)
            .renderer(() -> EngineAfterburnerRenderer::new)
            .register();

    /**
     * Reuses EngineAfterburnerBlockEntity and its renderer under a separate id. The airflow
     * afterburner block gets its own type but shares all block entity behavior and drawing with
     * the standard afterburner.
     */
    public static final BlockEntityEntry<EngineAfterburnerBlockEntity> AIRFLOW_ENGINE_AFTERBURNER = AeroEngineering.REGISTRATE
            .blockEntity("airflow_engine_afterburner", EngineAfterburnerBlockEntity::new)
            .validBlocks(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER)
            .renderer(() -> EngineAfterburnerRenderer::new)
            .register();

    /**
     * No renderer is set for the exhaust cone, so anything visible comes from the block's own
     * model.
     */
    public static final BlockEntityEntry<EngineExhaustConeBlockEntity> ENGINE_EXHAUST_CONE = AeroEngineering.REGISTRATE
            .blockEntity("engine_exhaust_cone", EngineExhaustConeBlockEntity::new)
            .validBlocks(ModBlocks.ENGINE_EXHAUST_CONE)
            .register();

    public static final BlockEntityEntry<AirflowNozzleBlockEntity> AIRFLOW_NOZZLE = AeroEngineering.REGISTRATE
            .blockEntity("airflow_nozzle", AirflowNozzleBlockEntity::new)
            .validBlocks(ModBlocks.AIRFLOW_NOZZLE)
            .renderer(() -> AirflowNozzleRenderer::new)
            .register();

    /**
     * Uses Create's FluidPipeBlockEntity unchanged, so the engine-encased pipe runs Create's pipe
     * block entity logic under this mod's id.
     */
    public static final BlockEntityEntry<FluidPipeBlockEntity> ENGINE_ENCASED_FLUID_PIPE = AeroEngineering.REGISTRATE
            .blockEntity("engine_encased_fluid_pipe", FluidPipeBlockEntity::new)
            .validBlocks(ModBlocks.ENGINE_ENCASED_FLUID_PIPE)
            .register();

    /**
     * A bare KineticBlockEntity carries only Create's base kinetic behavior. The lambda adapts
     * SingleAxisRotatingVisual.shaft to the visual factory signature, and ShaftRenderer is the
     * non-instanced fallback.
     */
    public static final BlockEntityEntry<KineticBlockEntity> ENGINE_ENCASED_SHAFT = AeroEngineering.REGISTRATE
            .blockEntity("engine_encased_shaft", KineticBlockEntity::new)
            .visual(() -> (ctx, be, partialTick) -> SingleAxisRotatingVisual.shaft(ctx, be, partialTick), false)
            .validBlocks(ModBlocks.ENGINE_ENCASED_SHAFT)
            .renderer(() -> ShaftRenderer::new)
            .register();

    public static final BlockEntityEntry<VectorBearingBlockEntity> VECTOR_BEARING = AeroEngineering.REGISTRATE
            .blockEntity("vector_bearing", VectorBearingBlockEntity::new)
            .validBlocks(ModBlocks.VECTOR_BEARING)
            .renderer(() -> VectorBearingRenderer::new)
            .register();

    public static final BlockEntityEntry<FoldingLandingGearBearingBlockEntity> FOLDING_LANDING_GEAR_BEARING = AeroEngineering.REGISTRATE
            .blockEntity("folding_landing_gear_bearing", FoldingLandingGearBearingBlockEntity::new)
            .validBlocks(ModBlocks.FOLDING_LANDING_GEAR_BEARING)
            .renderer(() -> FoldingLandingGearBearingRenderer::new)
            .register();

    /**
     * Three gearbox blocks share one type and one renderer: the generic, gas turbine and
     * turboshaft gearboxes.
     */
    public static final BlockEntityEntry<EngineGearboxBlockEntity> ENGINE_GEARBOX = AeroEngineering.REGISTRATE
            .blockEntity("engine_gearbox", EngineGearboxBlockEntity::new)
            .validBlocks(ModBlocks.ENGINE_GEARBOX, ModBlocks.GAS_TURBINE_GEARBOX, ModBlocks.TURBOSHAFT_GEARBOX)
            .renderer(() -> EngineGearboxRenderer::new)
            .register();

    /**
     * The pitch controller gets neither a renderer nor a visual here.
     */
    public static final BlockEntityEntry<PropellerPitchControllerBlockEntity> PROPELLER_PITCH_CONTROLLER = AeroEngineering.REGISTRATE
            .blockEntity("propeller_pitch_controller", PropellerPitchControllerBlockEntity::new)
            .validBlocks(ModBlocks.PROPELLER_PITCH_CONTROLLER)
            .register();

    public static final BlockEntityEntry<AirborneRadarBlockEntity> AIRBORNE_RADAR = AeroEngineering.REGISTRATE
            .blockEntity("airborne_radar", AirborneRadarBlockEntity::new)
            .validBlocks(ModBlocks.AIRBORNE_RADAR)
            .renderer(() -> AirborneRadarShaftRenderer::new)
            .register();

    /**
     * The explicit type argument serves the same purpose as on the helmet entry. This type is
     * bound to the missile assembly station block, which is the only block listed for it.
     */
    public static final BlockEntityEntry<AirToAirMissilePylonBlockEntity> AIR_TO_AIR_MISSILE_PYLON = AeroEngineering.REGISTRATE
            .<AirToAirMissilePylonBlockEntity>blockEntity("air_to_air_missile_pylon", AirToAirMissilePylonBlockEntity::new)
            .validBlocks(ModBlocks.MISSILE_ASSEMBLY_STATION)
            .register();

    /**
     * Has no body. Calling it forces this class to load, which runs every field initializer above
     * and queues the entries with REGISTRATE before its registration pass needs them.
     */
    public static void register() {}

    /**
     * Handler for NeoForge's capability registration event, which fires after block entity types
     * are registered, so ENGINE_COMBUSTOR.get() resolves here. Only the combustor receives a
     * capability in this method: block fluid-handler queries on it are answered by its
     * getFluidHandler for the queried side. The side can be null when a caller asks without a
     * direction, and it is passed through unchanged.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                ENGINE_COMBUSTOR.get(),
                (be, side) -> be.getFluidHandler(side)
        );
    }
}
