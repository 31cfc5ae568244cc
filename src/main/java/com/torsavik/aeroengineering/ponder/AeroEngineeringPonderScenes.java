/*
 * Builds the guided Ponder scenes for this mod's engine, helmet, radar, HUD display and missile
 * station content, and registers each scene against the blocks or item it explains. register maps
 * registry entries to ids and attaches storyboard methods. Each storyboard method then places or
 * overrides blocks on top of its scene schematic, reveals sections in a fixed order, and times
 * captions, outlines and effects with idle calls counted in ticks. The five engine storyboards
 * share helpers for the gearbox binding, engine start-up and a parrot thrust marker. They also use
 * two custom ticking instructions that spray exhaust particles, one along a fixed block direction
 * and one along an interpolated tilt.
 */
package com.torsavik.aeroengineering.ponder;

import com.torsavik.aeroengineering.content.block.AirToAirMissilePylonBlock;
import com.torsavik.aeroengineering.content.block.AirborneRadarBlock;
import com.torsavik.aeroengineering.content.block.AirflowNozzleBlock;
import com.torsavik.aeroengineering.content.block.EngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.block.EngineGearboxBlock;
import com.torsavik.aeroengineering.content.block.HudDisplayBlock;
import com.torsavik.aeroengineering.content.blockentity.AirflowNozzleBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.LargeEngineFanBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.VectorBearingBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModFluids;
import com.torsavik.aeroengineering.registry.ModItems;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.createmod.catnip.math.Pointing;
import net.createmod.catnip.math.VecHelper;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.ParrotElement;
import net.createmod.ponder.api.element.ParrotPose;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Holds only static members: public storyboard methods with the SceneBuilder and SceneBuildingUtil
 * signature that Ponder calls, private helpers that queue shared instruction sequences, and two
 * nested TickingInstruction subclasses for exhaust particles.
 */
public class AeroEngineeringPonderScenes {

    /**
     * Wires storyboards to registry keys. A storyboard chained after forComponents is listed under
     * every component in that call, so each of the fourteen engine blocks shows all five engine
     * scenes. Blocks named in several calls, such as the radar and the assembly station, collect
     * the scenes of every call they appear in. The path string passed to addStoryBoard names the
     * scene schematic Ponder loads, so renaming it means moving the matching resource too.
     */
    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // Adapts the helper so BlockEntry values can be passed directly: DeferredHolder::getId
        // turns each entry into the ResourceLocation key the underlying helper expects.
        PonderSceneRegistrationHelper<BlockEntry<?>> blockHelper = helper.withKeyFunction(DeferredHolder::getId);

        // Engine group: the fourteen entries below, from the fans and core parts to the casing,
        // nozzles, bearing, gearbox and airflow parts, all share the five engine storyboards
        // chained after it.
        blockHelper.forComponents(
                        ModBlocks.ENGINE_FAN,
                        ModBlocks.LARGE_ENGINE_FAN,
                        ModBlocks.ENGINE_COMPRESSOR,
                        ModBlocks.ENGINE_COMBUSTOR,
                        ModBlocks.ENGINE_TURBINE,
                        ModBlocks.ENGINE_EXHAUST_CONE,
                        ModBlocks.ENGINE_AFTERBURNER,
                        ModBlocks.ENGINE_CASING,
                        ModBlocks.ENGINE_ENCASED_FLUID_PIPE,
                        ModBlocks.ENGINE_EXHAUST_NOZZLE,
                        ModBlocks.VECTOR_BEARING,
                        ModBlocks.ENGINE_GEARBOX,
                        ModBlocks.AIRFLOW_ENGINE_AFTERBURNER,
                        ModBlocks.AIRFLOW_NOZZLE
                )
                .addStoryBoard(
                        "engine/basic_turbofan_engine",
                        AeroEngineeringPonderScenes::basicTurbofanEngine
                )
                .addStoryBoard(
                        "engine/high_bypass_turbofan_engine",
                        AeroEngineeringPonderScenes::highBypassTurbofanEngine
                )
                .addStoryBoard(
                        "engine/afterburning_turbofan_engine",
                        AeroEngineeringPonderScenes::afterburningTurbofanEngine
                )
                .addStoryBoard(
                        "engine/vector_afterburning_turbofan_engine",
                        AeroEngineeringPonderScenes::vectorAfterburningTurbofanEngine
                )
                .addStoryBoard(
                        "engine/variable_airflow_afterburning_turbofan_engine",
                        AeroEngineeringPonderScenes::variableAirflowAfterburningTurbofanEngine
                );

        // The helmet is an item, so it is registered on the plain ResourceLocation helper under
        // the item's id rather than through blockHelper.
        helper.addStoryBoard(
                ModItems.ENGINE_MONITOR_HELMET.getId(),
                "pilot_helmet",
                AeroEngineeringPonderScenes::pilotHelmet
        );

        // Radar group: both the radar and the assembly station list the radar scene, because that
        // scene binds a station to a radar.
        blockHelper.forComponents(
                        ModBlocks.AIRBORNE_RADAR,
                        ModBlocks.MISSILE_ASSEMBLY_STATION
                )
                .addStoryBoard(
                        "airborne_radar",
                        AeroEngineeringPonderScenes::airborneRadar
                );

        // HUD group: the radar appears here as well, so its ponder index lists both the radar
        // scene and the HUD scene.
        blockHelper.forComponents(
                        ModBlocks.HUD_DISPLAY,
                        ModBlocks.AIRBORNE_RADAR
                )
                .addStoryBoard(
                        "hud_display",
                        AeroEngineeringPonderScenes::hudDisplay
                );

        // The assembly station gets its own scene in addition to the radar scene it received
        // above.
        blockHelper.forComponents(ModBlocks.MISSILE_ASSEMBLY_STATION)
                .addStoryBoard(
                        "missile_assembly_station",
                        AeroEngineeringPonderScenes::missileAssemblyStation
                );
    }

    /**
     * Looks up a block from another namespace in the block registry and returns its default state.
     * If nothing is registered under that id, it returns the given fallback, so scenes that
     * reference optional blocks still build.
     */
    private static BlockState modBlockState(String namespace, String path, BlockState fallback) {
        return BuiltInRegistries.BLOCK.getOptional(ResourceLocation.fromNamespaceAndPath(namespace, path))
                .map(Block::defaultBlockState)
                .orElse(fallback);
    }

    /**
     * Runs the same lookup as modBlockState, then orients the result. A horizontal direction goes
     * to HORIZONTAL_FACING when the state has it. Otherwise FACING is tried with any direction,
     * and a state with neither property comes back unchanged. Example: the iron block fallbacks
     * ignore the requested facing entirely.
     */
    private static BlockState modBlockStateFacing(String namespace, String path, Direction facing, BlockState fallback) {
        BlockState state = modBlockState(namespace, path, fallback);
        // The isHorizontal check matters because setValue rejects values a property does not
        // allow, and HORIZONTAL_FACING has no UP or DOWN.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && facing.getAxis().isHorizontal())
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        // Reached for states without HORIZONTAL_FACING, or for vertical directions; FACING accepts
        // all six directions.
        if (state.hasProperty(BlockStateProperties.FACING))
            return state.setValue(BlockStateProperties.FACING, facing);
        return state;
    }

    /**
     * Storyboard for the HUD Display. It overrides the schematic with a seat, a console, the
     * display, a radar, engine and weapon blocks, flight sensors, three redstone links and three
     * target blocks. These are revealed in groups while captions explain copying helmet data,
     * bound blocks, radar contacts and the three fire-control frequencies. The targets are shown
     * as an independent section so they can be slid during the scene.
     */
    public static void hudDisplay(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("hud_display", "Using the HUD Display");
        // Base plate from grid origin 0,0 with size 9, matching the 0..8 floor selection revealed
        // below.
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.70f);
        // Rotates the view half a turn about Y before anything is shown.
        scene.rotateCameraY(180);
        scene.idle(10);

        // Grid layout: the seat, console and display share x 4, with the display one block above
        // the console. Sensors and links flank them at x 2, x 6 and x 1, and the three targets sit
        // at y 2 on the far row z 1.
        BlockPos seat = util.grid().at(4, 1, 6);
        BlockPos console = util.grid().at(4, 1, 5);
        BlockPos display = util.grid().at(4, 2, 5);
        BlockPos radar = util.grid().at(2, 1, 5);
        BlockPos combustor = util.grid().at(6, 1, 4);
        BlockPos launcher = util.grid().at(6, 1, 5);
        BlockPos navigation = util.grid().at(2, 1, 6);
        BlockPos velocity = util.grid().at(2, 1, 7);
        BlockPos gimbal = util.grid().at(6, 1, 6);
        BlockPos altitude = util.grid().at(6, 1, 7);
        BlockPos linkSwitch = util.grid().at(1, 1, 4);
        BlockPos linkConfirm = util.grid().at(1, 1, 5);
        BlockPos linkLaunch = util.grid().at(1, 1, 6);
        BlockPos targetA = util.grid().at(3, 2, 1);
        BlockPos targetB = util.grid().at(4, 2, 1);
        BlockPos targetC = util.grid().at(5, 2, 1);

        // Each setBlock here passes false so no block-change particles appear. The states replace
        // whatever the scene schematic held at those positions before any section is revealed. The
        // seat and console come from other namespaces through the lookup helpers, falling back to
        // stairs and a lectern with matching facings.
        scene.world().setBlock(seat, modBlockState("create", "white_seat", Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH)), false);
        scene.world().setBlock(console, modBlockStateFacing("simulated", "linked_typewriter", Direction.SOUTH, Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, Direction.SOUTH)), false);
        scene.world().setBlock(display, ModBlocks.HUD_DISPLAY.getDefaultState().setValue(HudDisplayBlock.FACING, Direction.SOUTH), false);
        scene.world().setBlock(radar, ModBlocks.AIRBORNE_RADAR.getDefaultState().setValue(AirborneRadarBlock.FACING, Direction.NORTH), false);
        scene.world().setBlock(combustor, ModBlocks.ENGINE_COMBUSTOR.getDefaultState(), false);
        scene.world().setBlock(launcher, ModBlocks.MISSILE_ASSEMBLY_STATION.getDefaultState(), false);
        // UP is only applied when the resolved state has FACING; the cartography table fallback
        // has no facing property and is returned as is.
        scene.world().setBlock(navigation, modBlockStateFacing("simulated", "navigation_table", Direction.UP, Blocks.CARTOGRAPHY_TABLE.defaultBlockState()), false);
        scene.world().setBlock(velocity, modBlockStateFacing("simulated", "velocity_sensor", Direction.NORTH, Blocks.IRON_BLOCK.defaultBlockState()), false);
        scene.world().setBlock(gimbal, modBlockState("simulated", "gimbal_sensor", Blocks.IRON_BLOCK.defaultBlockState()), false);
        scene.world().setBlock(altitude, modBlockStateFacing("simulated", "altitude_sensor", Direction.NORTH, Blocks.IRON_BLOCK.defaultBlockState()), false);
        scene.world().setBlock(linkSwitch, AllBlocks.REDSTONE_LINK.getDefaultState(), false);
        scene.world().setBlock(linkConfirm, AllBlocks.REDSTONE_LINK.getDefaultState(), false);
        scene.world().setBlock(linkLaunch, AllBlocks.REDSTONE_LINK.getDefaultState(), false);
        scene.world().setBlock(targetA, Blocks.IRON_BLOCK.defaultBlockState(), false);
        scene.world().setBlock(targetB, Blocks.COPPER_BLOCK.defaultBlockState(), false);
        scene.world().setBlock(targetC, Blocks.GOLD_BLOCK.defaultBlockState(), false);

        // Reveals the whole 9x9 floor layer first; each later showSection drops individual blocks
        // onto it in the order the captions describe.
        scene.world().showSection(util.select().fromTo(0, 0, 0, 8, 0, 8), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(util.select().position(seat), Direction.DOWN);
        scene.idle(6);
        scene.world().showSection(util.select().position(console), Direction.DOWN);
        scene.idle(6);
        scene.world().showSection(util.select().position(display), Direction.DOWN);
        // Each caption's display time is shorter than the idle after it, here 65 then 75, leaving
        // a short gap before the next step. attachKeyFrame adds a seek point to the scene
        // timeline.
        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("Place the HUD Display in front of a Create Seat, above the Simulated Linked Typewriter controls.")
                .pointAt(util.vector().centerOf(display));
        scene.idle(75);
        // Zooms out from 0.70 to 0.48 before the wider groups of blocks are revealed.
        scene.scaleSceneView(0.48f);
        // Control hint showing a sneak right-click with the helmet stack on the display's top face
        // for 55 ticks, overlapping the caption that follows.
        scene.overlay().showControls(util.vector().topOf(display), Pointing.DOWN, 55)
                .whileSneaking().rightClick()
                .withItem(ModItems.ENGINE_MONITOR_HELMET.asStack());
        scene.overlay().showText(70)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Sneak-right-click the Display with a configured Pilot Helmet to copy the helmet HUD data onto the screen.")
                .pointAt(util.vector().topOf(display));
        // Particles at the display mark the copy action; the two ints are a colour and a particle
        // count.
        scene.effects().createRedstoneParticles(display, 3385599, 14);
        scene.idle(80);
        scene.overlay().showOutlineWithText(util.select().position(display), 70)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .text("The Display renders the same enabled HUD instruments and monitor entries as the helmet.")
                .pointAt(util.vector().centerOf(display));
        scene.idle(80);

        // Engine and weapon binding group: the combustor at 6,1,4 and the station at 6,1,5 are
        // adjacent, so fromTo on them outlines exactly those two blocks.
        scene.world().showSection(util.select().position(combustor), Direction.DOWN);
        scene.idle(6);
        scene.world().showSection(util.select().position(launcher), Direction.DOWN);
        scene.overlay().showOutlineWithText(util.select().fromTo(combustor, launcher), 80)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("Bind engine and weapon blocks, such as a Combustor and Missile Assembly Station, to show power state and launcher loadout.")
                .pointAt(util.vector().centerOf(launcher));
        scene.idle(90);
        // Sensor group, revealed with 5-tick pauses. The outline from navigation 2,1,6 to altitude
        // 6,1,7 spans the box x 2..6, z 6..7 at y 1, which includes the velocity and gimbal
        // sensors and the seat.
        scene.world().showSection(util.select().position(navigation), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(velocity), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(gimbal), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(altitude), Direction.DOWN);
        scene.overlay().showOutlineWithText(util.select().fromTo(navigation, altitude), 85)
                .attachKeyFrame()
                .colored(PonderPalette.INPUT)
                .text("Bind a Navigation Table, Velocity Sensor, Gimbal Sensor, and Altitude Sensor for navigation and flight instruments.")
                .pointAt(util.vector().centerOf(navigation));
        scene.idle(95);

        scene.world().showSection(util.select().position(radar), Direction.DOWN);
        scene.idle(6);
        // fromTo from 1,1,4 to 1,1,6 covers the three links in one column, so a single call
        // reveals them together.
        scene.world().showSection(util.select().fromTo(linkSwitch, linkLaunch), Direction.DOWN);
        scene.overlay().showText(75)
                .attachKeyFrame()
                .text("When the copied helmet data includes an Airborne Radar, fire-control contacts appear on the HUD Display.")
                .pointAt(util.vector().centerOf(radar));
        scene.idle(85);
        // The targets at x 3..5, y 2, z 1 form a three-block row. Showing them as an independent
        // section returns a link that moveSection can translate later.
        Selection targets = util.select().fromTo(targetA, targetC);
        ElementLink<WorldSectionElement> movingTargets =
                scene.world().showIndependentSection(targets, Direction.DOWN);
        scene.overlay().showOutlineWithText(targets, 70)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("Nearby physicalized structures become radar contacts behind the pilot's forward view.")
                .pointAt(util.vector().centerOf(targetB));
        scene.idle(75);
        // Slides the targets 1.25 blocks toward +z over 35 ticks; the caption that follows appears
        // while the move runs.
        scene.world().moveSection(movingTargets, util.vector().of(0, 0, 1.25), 35);
        scene.overlay().showOutlineWithText(util.select().position(display), 70)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("As contacts move, the HUD Display updates their relative positions.")
                .pointAt(util.vector().centerOf(display));
        scene.idle(80);
        // Each link in turn, Switch, Confirm, then Launch, gets particles in its own colour just
        // before the caption for that frequency.
        scene.effects().createRedstoneParticles(linkSwitch, 5757291, 12);
        scene.overlay().showText(70)
                .attachKeyFrame()
                .text("Trigger the Switch Target frequency to move the tracked target marker between contacts.")
                .pointAt(util.vector().centerOf(linkSwitch));
        scene.idle(80);
        scene.effects().createRedstoneParticles(linkConfirm, 14726218, 12);
        scene.overlay().showText(70)
                .attachKeyFrame()
                .text("Trigger Confirm / Cancel to turn the tracked marker into a confirmed fire-control lock.")
                .pointAt(util.vector().centerOf(linkConfirm));
        scene.idle(80);
        scene.effects().createRedstoneParticles(linkLaunch, 14703451, 12);
        scene.overlay().showText(75)
                .attachKeyFrame()
                .text("Trigger Launch Missile after confirming a target; the HUD Display clears or changes the lock as fire control updates.")
                .pointAt(util.vector().centerOf(linkLaunch));
        scene.idle(85);
        // The closing caption points back at the display to describe its empty-data state; no
        // block is changed for it.
        scene.overlay().showText(70)
                .attachKeyFrame()
                .text("If no copied helmet data is present, the screen shows the empty HUD message instead.")
                .pointAt(util.vector().centerOf(display));
        scene.idle(80);
        scene.markAsFinished();
    }

    /**
     * Storyboard for assembling a missile. It binds a station to a radar, places the station with
     * a lever on top and a three-block body beneath, and demonstrates the glue and thruster steps
     * with control hints. It then flips the lever and swaps the station to its loaded state. No
     * assembly is simulated; the final state change alone depicts the result.
     */
    public static void missileAssemblyStation(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("missile_assembly_station", "Assembling physical missiles");
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.68f);
        scene.idle(10);

        BlockPos radar = util.grid().at(2, 1, 5);
        // The station sits at y 2 so the body row at y 1 is directly below it, with the lever one
        // block above; bodyB 4,1,4 is the block right under the station.
        BlockPos station = util.grid().at(4, 2, 4);
        BlockPos lever = station.above();
        BlockPos bodyA = util.grid().at(4, 1, 3);
        BlockPos bodyB = util.grid().at(4, 1, 4);
        BlockPos bodyC = util.grid().at(4, 1, 5);
        // Three blocks along z 3..5 at x 4; setBlocks later fills the whole selection with
        // concrete.
        Selection missileBody = util.select().fromTo(bodyA, bodyC);

        scene.world().setBlock(radar, ModBlocks.AIRBORNE_RADAR.getDefaultState()
                .setValue(AirborneRadarBlock.FACING, Direction.NORTH), false);
        // Starts with LOADED false so the later setBlock with LOADED true shows the change after
        // assembly. Both calls use the FACING and LOADED properties declared on
        // AirToAirMissilePylonBlock.
        scene.world().setBlock(station, ModBlocks.MISSILE_ASSEMBLY_STATION.getDefaultState()
                .setValue(AirToAirMissilePylonBlock.FACING, Direction.NORTH)
                .setValue(AirToAirMissilePylonBlock.LOADED, false), false);
        // A floor-mounted, north-facing lever that starts unpowered, so the toggle later visibly
        // switches it.
        scene.world().setBlock(lever, Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.FLOOR)
                .setValue(LeverBlock.FACING, Direction.NORTH)
                .setValue(BlockStateProperties.POWERED, false), false);
        scene.world().setBlocks(missileBody, Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(), false);

        // Floor of 8x8 to match the base plate of size 8; the radar is revealed first because
        // binding happens before the station is placed.
        scene.world().showSection(util.select().fromTo(0, 0, 0, 7, 0, 7), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(util.select().position(radar), Direction.DOWN);
        scene.overlay().showControls(util.vector().topOf(radar), Pointing.DOWN, 55)
                .rightClick()
                .withItem(ModBlocks.MISSILE_ASSEMBLY_STATION.asStack());
        scene.overlay().showText(65)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Right-click the Radar with a Missile Assembly Station item to bind a launcher slot before placing it.")
                .pointAt(util.vector().topOf(radar));
        scene.idle(75);
        scene.world().showSection(util.select().position(station), Direction.DOWN);
        scene.idle(6);
        scene.world().showSection(util.select().position(lever), Direction.DOWN);
        scene.overlay().showOutlineWithText(util.select().position(station), 70)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Place the bound Assembly Station.")
                .pointAt(util.vector().centerOf(station));
        scene.idle(80);

        // The body drops in after the station so the caption can refer to the space directly below
        // it.
        scene.world().showSection(missileBody, Direction.DOWN);
        scene.overlay().showOutlineWithText(missileBody, 75)
                .attachKeyFrame()
                .colored(PonderPalette.INPUT)
                .text("Build a multi-block missile directly below the station. Light gray concrete is enough for this example.")
                .pointAt(util.vector().centerOf(bodyB));
        scene.idle(85);
        // Super Glue hint on the middle body block; the outline below is coloured green to set the
        // glue step apart from the INPUT-coloured build step.
        scene.overlay().showControls(util.vector().centerOf(bodyB), Pointing.DOWN, 55)
                .rightClick()
                .withItem(AllItems.SUPER_GLUE.asStack());
        scene.overlay().showOutlineWithText(missileBody, 75)
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .text("Use Super Glue to frame the missile body so the station can assemble the whole glued structure.")
                .pointAt(util.vector().centerOf(bodyB));
        scene.idle(85);

        scene.overlay().showControls(util.vector().topOf(station), Pointing.DOWN, 55)
                .rightClick()
                .withItem(ModItems.MISSILE_THRUSTER.asStack());
        // Particles go at station.below(), the block the caption says the thruster occupies, which
        // is bodyB here.
        scene.effects().createRedstoneParticles(station.below(), 14703451, 14);
        scene.overlay().showText(70)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Right-click the station with a Missile Thruster. The thruster mounts below the station and carries the assembled missile.")
                .pointAt(util.vector().centerOf(station.below()));
        scene.idle(80);
        // Red outline on the lever alone, shown for 45 ticks before the powering caption.
        scene.overlay().showOutlineWithText(util.select().position(lever), 45)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .text("The Lever is placed one block above the Assembly Station.")
                .pointAt(util.vector().centerOf(lever));
        scene.idle(55);
        scene.overlay().showText(60)
                .attachKeyFrame()
                .text("Power the station with redstone, such as a Lever, to assemble the glued missile body onto the thruster.")
                .pointAt(util.vector().centerOf(lever));
        scene.idle(65);

        // toggleRedstonePower flips the power state in the selection; modifyBlock then pins
        // POWERED to true so the lever ends up on.
        scene.world().toggleRedstonePower(util.select().position(lever));
        scene.world().modifyBlock(lever, state -> state.setValue(BlockStateProperties.POWERED, true), false);
        // Replacing the station with LOADED true depicts the finished assembly, with particles at
        // the station marking the event.
        scene.world().setBlock(station, ModBlocks.MISSILE_ASSEMBLY_STATION.getDefaultState()
                .setValue(AirToAirMissilePylonBlock.FACING, Direction.NORTH)
                .setValue(AirToAirMissilePylonBlock.LOADED, true), false);
        scene.effects().createRedstoneParticles(station, 5757291, 16);
        scene.overlay().showOutlineWithText(util.select().position(station), 75)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("After assembly, the station is loaded and the bound Radar can launch it when fire control sends Launch Missile.")
                .pointAt(util.vector().centerOf(station));
        scene.idle(85);
        scene.markAsFinished();
    }

    /**
     * Storyboard for the radar. It powers the radar from a creative motor through a shaft,
     * explains the fire-control menu and its three link frequencies, and covers aim constraints
     * and binding and placing a station. It also shows locating the radar with a wrench and
     * resetting launcher bindings. Rotation is shown by setKineticSpeed on the radar-to-motor line
     * and stopped again at the end.
     */
    public static void airborneRadar(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("airborne_radar", "Using the Airborne Radar");
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(0.72f);
        scene.idle(10);

        // The radar, shaft and motor line up along z 3..5 at x 3, y 2; the links stand in a column
        // at x 1 and the station sits at 5,1,3.
        BlockPos radar = util.grid().at(3, 2, 3);
        BlockPos shaft = util.grid().at(3, 2, 4);
        BlockPos motor = util.grid().at(3, 2, 5);
        BlockPos launcher = util.grid().at(5, 1, 3);
        BlockPos linkSwitch = util.grid().at(1, 1, 2);
        BlockPos linkConfirm = util.grid().at(1, 1, 3);
        BlockPos linkLaunch = util.grid().at(1, 1, 4);

        scene.world().setBlock(radar, ModBlocks.AIRBORNE_RADAR.getDefaultState()
                .setValue(AirborneRadarBlock.FACING, Direction.NORTH), false);
        // The shaft lies along Z so it joins the radar at z 3 to the motor at z 5, and the motor
        // faces north toward it.
        scene.world().setBlock(shaft, AllBlocks.SHAFT.getDefaultState()
                .setValue(ShaftBlock.AXIS, Direction.Axis.Z), false);
        scene.world().setBlock(motor, AllBlocks.CREATIVE_MOTOR.getDefaultState()
                .setValue(DirectionalKineticBlock.FACING, Direction.NORTH), false);
        scene.world().setBlock(launcher, ModBlocks.MISSILE_ASSEMBLY_STATION.getDefaultState(), false);
        scene.world().setBlock(linkSwitch, AllBlocks.REDSTONE_LINK.getDefaultState(), false);
        scene.world().setBlock(linkConfirm, AllBlocks.REDSTONE_LINK.getDefaultState(), false);
        scene.world().setBlock(linkLaunch, AllBlocks.REDSTONE_LINK.getDefaultState(), false);

        // Floor 0..6 matches the base plate size 7.
        scene.world().showSection(util.select().fromTo(0, 0, 0, 6, 0, 6), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(radar), Direction.DOWN);
        scene.overlay().showText(55)
                .attachKeyFrame()
                .text("The Airborne Radar scans nearby physicalized Sable structures.")
                .pointAt(util.vector().centerOf(radar));
        scene.idle(65);

        scene.world().showSection(util.select().position(shaft), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(util.select().position(motor), Direction.DOWN);
        scene.overlay().showText(60)
                .attachKeyFrame()
                .text("The Radar needs external kinetic stress. Connect power to its shaft axis before it can scan.")
                .pointAt(util.vector().centerOf(shaft));
        scene.idle(70);
        // fromTo(radar, motor) covers the three blocks at z 3..5, so the radar, shaft and motor
        // all spin at 64, set on each block in the selection.
        scene.world().setKineticSpeed(util.select().fromTo(radar, motor), 64);
        scene.effects().createRedstoneParticles(radar, 3385599, 12);
        scene.overlay().showText(60)
                .attachKeyFrame()
                .text("It consumes kinetic stress; higher absolute rotation speed gives a longer scan range.")
                .pointAt(util.vector().centerOf(radar));
        scene.idle(70);

        // The empty-hand sneak click is shown with no item, unlike the binding hint later, which
        // carries the station stack.
        scene.overlay().showControls(util.vector().topOf(radar), Pointing.DOWN, 45)
                .whileSneaking().rightClick();
        scene.overlay().showText(55)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Sneak-right-click with an empty hand to open the fire-control frequency menu.")
                .pointAt(util.vector().topOf(radar));
        scene.idle(65);

        scene.world().showSection(util.select().position(linkSwitch), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(linkConfirm), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(util.select().position(linkLaunch), Direction.DOWN);
        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("The menu has three redstone-link frequency pairs: Switch, Confirm, and Launch.")
                .pointAt(util.vector().centerOf(linkConfirm));
        scene.idle(75);

        scene.effects().createRedstoneParticles(linkSwitch, 5757291, 10);
        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("Switch Target cycles the tracked target among valid fire-control contacts while no target is confirmed.")
                .pointAt(util.vector().centerOf(linkSwitch));
        scene.idle(75);
        scene.effects().createRedstoneParticles(linkConfirm, 14726218, 10);
        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("Confirm / Cancel locks the tracked target. Trigger it again to cancel the confirmed lock.")
                .pointAt(util.vector().centerOf(linkConfirm));
        scene.idle(75);
        scene.effects().createRedstoneParticles(linkLaunch, 14703451, 10);
        scene.overlay().showText(70)
                .attachKeyFrame()
                .text("Launch Missile fires one ready bound launcher at the confirmed target, then clears the lock.")
                .pointAt(util.vector().centerOf(linkLaunch));
        scene.idle(80);

        // Points the caption 1.5 blocks toward -z from the radar centre, in front of the
        // north-facing radar, where the aim cone lies.
        scene.overlay().showText(75)
                .attachKeyFrame()
                .text("Fire-control contacts must be inside radar range and inside the forward aim cone.")
                .pointAt(util.vector().centerOf(radar).add(0, 0, -1.5));
        scene.idle(85);
        scene.overlay().showText(85)
                .attachKeyFrame()
                .text("A nearby Velocity Sensor supplies the preferred forward direction; otherwise the radar uses structure motion, then block facing.")
                .pointAt(util.vector().centerOf(radar));
        scene.idle(95);

        // The binding hint pairs a plain right-click with the station item on the radar, unlike
        // the sneak click used for the menu.
        scene.overlay().showControls(util.vector().topOf(radar), Pointing.DOWN, 55)
                .rightClick()
                .withItem(ModBlocks.MISSILE_ASSEMBLY_STATION.asStack());
        scene.overlay().showText(65)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Right-click the Radar with a single Missile Assembly Station item to reserve and bind a launcher slot. A Radar can bind up to 8 stations.")
                .pointAt(util.vector().topOf(radar));
        scene.idle(75);

        // The station appears only after the binding caption, matching the order described: bind
        // first, then place.
        scene.world().showSection(util.select().position(launcher), Direction.DOWN);
        scene.overlay().showOutlineWithText(util.select().position(launcher), 70)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("Place the bound station. It registers with the Radar and can launch ready assembled missiles.")
                .pointAt(util.vector().centerOf(launcher));
        scene.idle(80);

        // Wrench hint on the station; 25 ticks later the radar outline follows while the caption
        // is still up.
        scene.overlay().showControls(util.vector().topOf(launcher), Pointing.DOWN, 55)
                .rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.overlay().showText(65)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Wrench a bound station to highlight the Radar it belongs to.")
                .pointAt(util.vector().topOf(launcher));
        scene.idle(25);
        scene.overlay().showOutlineWithText(util.select().position(radar), 70)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .text("The bound Radar is highlighted so you can find and manage the launcher connection.")
                .pointAt(util.vector().centerOf(radar));
        scene.idle(80);

        // The menu hint repeats the earlier sneak click, this time leading to the Reset Launchers
        // caption.
        scene.overlay().showControls(util.vector().topOf(radar), Pointing.DOWN, 55)
                .whileSneaking().rightClick();
        scene.overlay().showText(70)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Open the Radar menu and press Reset Launchers to clear every reserved or placed launcher binding.")
                .pointAt(util.vector().topOf(radar));
        scene.idle(80);

        // Stops the radar line before finishing so the last frame shows it idle.
        scene.world().setKineticSpeed(util.select().fromTo(radar, motor), 0);
        scene.markAsFinished();
    }

    /**
     * Storyboard for the helmet that relies entirely on the scene schematic. It places nothing,
     * reveals the engine region and a row of four sensors, and uses control hints and outlines to
     * explain binding, the HUD manager and the instruments. No block state or block entity is
     * changed, so the scene needs no teardown.
     */
    public static void pilotHelmet(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("pilot_helmet", "Binding and configuring the Pilot Helmet");
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.72f);

        // Unlike the other scenes, the floor is shown before any positions are defined, since no
        // block is overridden first.
        scene.world().showSection(util.select().fromTo(0, 0, 0, 7, 0, 7), Direction.DOWN);
        scene.idle(10);

        BlockPos fan = util.grid().at(5, 2, 1);
        BlockPos combustor = util.grid().at(5, 2, 3);
        // Reveals x 5..6, y 1..3, z 1..5, the engine line at x 5 with the column beside it; the
        // fan and combustor inside it are the two binding examples.
        scene.world().showSection(util.select().fromTo(5, 1, 1, 6, 3, 5), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(55)
                .attachKeyFrame()
                .text("Targets must be inside the same physicalized Sable structure.")
                .pointAt(util.vector().centerOf(fan));
        scene.idle(65);
        // Both binding hints use a sneak right-click with the helmet stack, first on the fan and
        // then on the combustor.
        scene.overlay().showControls(util.vector().topOf(fan), Pointing.DOWN, 55)
                .whileSneaking().rightClick()
                .withItem(ModItems.ENGINE_MONITOR_HELMET.asStack());
        scene.overlay().showText(55)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Hold the Pilot Helmet and sneak-right-click a readable block to bind it.")
                .pointAt(util.vector().topOf(fan));
        scene.idle(65);
        scene.overlay().showControls(util.vector().topOf(combustor), Pointing.DOWN, 55)
                .whileSneaking().rightClick()
                .withItem(ModItems.ENGINE_MONITOR_HELMET.asStack());
        scene.overlay().showText(55)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Repeat this on other blocks in that structure. Sneak-right-click a bound block again to remove it.")
                .pointAt(util.vector().topOf(combustor));
        scene.idle(70);
        // A caption with no pointAt, since the HUD manager key is not tied to any block.
        scene.overlay().showText(55)
                .attachKeyFrame()
                .text("Equip the helmet, then press the HUD manager key (H by default).");
        scene.idle(65);
        scene.overlay().showOutlineWithText(util.select().fromTo(fan, combustor), 65)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("Select a target to rename it, hide it, or choose which information entries it displays.");
        scene.idle(75);

        // Sensor row at y 1: x 1 holds the block named attitude at z 3 and altitude at z 5; x 2
        // holds navigation at z 2 and velocity at z 4. fromTo(1,1,2,2,1,5) covers all four plus
        // the cells between them.
        BlockPos attitude = util.grid().at(1, 1, 3);
        BlockPos altitude = util.grid().at(1, 1, 5);
        BlockPos navigation = util.grid().at(2, 1, 2);
        BlockPos velocity = util.grid().at(2, 1, 4);
        scene.world().showSection(util.select().fromTo(1, 1, 2, 2, 1, 5), Direction.DOWN);
        scene.idle(20);
        scene.overlay().showOutlineWithText(util.select().fromTo(1, 1, 2, 2, 1, 5), 65)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .text("Dynamic HUD instruments use Altitude, Velocity, Gimbal, and Navigation targets.");
        scene.idle(75);
        // The engine caption points at the combustor revealed earlier, contrasting it with the
        // sensor row.
        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("Engine blocks still use normal information panels; they do not create flight instruments.")
                .pointAt(util.vector().centerOf(combustor));
        scene.idle(75);
        scene.overlay().showOutlineWithText(util.select().position(altitude), 55)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("The Altitude Sensor supplies the altitude tape on the dynamic HUD.");
        scene.idle(65);
        scene.overlay().showOutlineWithText(util.select().position(velocity), 70)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("The Velocity Sensor supplies speed and heading. Reverse its positive direction when the HUD direction does not match the physical structure.");
        scene.idle(80);
        // The block named attitude is the one the Gimbal Sensor caption outlines.
        scene.overlay().showOutlineWithText(util.select().position(attitude), 70)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("The Gimbal Sensor supplies pitch and roll. Swap the pitch and roll axes when their HUD directions do not match the physical structure.");
        scene.idle(80);
        // Two navigation hints in turn: a vanilla compass stack, then the Coordinate Form item.
        scene.overlay().showControls(util.vector().topOf(navigation), Pointing.DOWN, 55)
                .rightClick()
                .withItem(new ItemStack(Items.COMPASS));
        scene.overlay().showText(60)
                .attachKeyFrame()
                .placeNearTarget()
                .text("The Navigation Table still accepts its normal targets, including compasses, recovery compasses, maps, and redstone magnets.")
                .pointAt(util.vector().topOf(navigation));
        scene.idle(70);
        scene.overlay().showControls(util.vector().topOf(navigation), Pointing.DOWN, 55)
                .rightClick()
                .withItem(ModItems.COORDINATE_FORM.asStack());
        scene.overlay().showText(65)
                .attachKeyFrame()
                .placeNearTarget()
                .text("It also accepts a configured Coordinate Form as a waypoint target.")
                .pointAt(util.vector().topOf(navigation));
        scene.idle(75);
        // fromTo(navigation, velocity) spans z 2..4 at x 2, so the outline covers both blocks and
        // the cell between them.
        scene.overlay().showOutlineWithText(util.select().fromTo(navigation, velocity), 75)
                .attachKeyFrame()
                .colored(PonderPalette.INPUT)
                .text("A Coordinate Form adds a target approach heading to the HUD. Bind a Velocity Sensor as well so the HUD can compare the structure's heading with the approach direction.");
        scene.idle(85);
        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("The HUD manager can toggle dynamic instruments, resize them, and apply the direction corrections for each matching sensor.");
        scene.idle(75);
        scene.overlay().showText(55)
                .attachKeyFrame()
                .text("A helmet supports up to 12 targets, all belonging to one physical structure.");
        scene.idle(65);
        scene.markAsFinished();
    }

    /**
     * Storyboard for the basic engine. It reveals the five core blocks along x 5, y 2, from the
     * fan at z 1 to the exhaust cone at z 5, then adds a fuel line from a filled tank through a
     * pump. After the gearbox binding and frequency hints, it starts the engine and steps through
     * bare, cased, nozzle and reverser airflow. Each stage pairs an EngineAirFlowInstruction
     * starting at 5,2,6, one block behind the cone, with a parrot whose travel grows with the
     * thrust.
     */
    public static void basicTurbofanEngine(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("basic_turbofan_engine", "Operating a basic turbofan engine");
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.72f);
        scene.idle(10);

        // Core positions share x 5, y 2 and run from intake at z 1 to exhaust at z 5; the same
        // coordinates recur in every engine scene.
        BlockPos fan = util.grid().at(5, 2, 1);
        BlockPos compressor = util.grid().at(5, 2, 2);
        BlockPos combustor = util.grid().at(5, 2, 3);
        BlockPos turbine = util.grid().at(5, 2, 4);
        BlockPos exhaustCone = util.grid().at(5, 2, 5);

        // Fuel line along y 2, z 3: the tank at 1,2,2 is fed through the pipe at 1,2,3, a middle
        // pipe at x 2, the pump at x 3, and the pipe at x 4 that meets the combustor at x 5.
        BlockPos fluidTank = util.grid().at(1, 2, 2);
        BlockPos pump = util.grid().at(3, 2, 3);
        BlockPos pipeToCombustor = util.grid().at(4, 2, 3);
        BlockPos middlePipe = util.grid().at(2, 2, 3);
        BlockPos tankPipe = util.grid().at(1, 2, 3);
        BlockPos scaffolding = util.grid().at(1, 1, 2);

        // Drive train below the fuel line at y 1, z 3, from the drive cog at x 0 to the cog under
        // the pump at x 3, fed by the large cog at 0,0,2.
        BlockPos pumpCog = util.grid().at(3, 1, 3);
        BlockPos middleShaft = util.grid().at(2, 1, 3);
        BlockPos tankShaft = util.grid().at(1, 1, 3);
        BlockPos driveCog = util.grid().at(0, 1, 3);

        BlockPos largeCog = util.grid().at(0, 0, 2);
        BlockPos engineGearbox = util.grid().at(4, 2, 2);

        // The floor reveal starts at x 1, leaving the x 0 column out; the large cog at 0,0,2 is
        // revealed later on its own, rising with Direction.UP.
        scene.world().showSection(util.select().fromTo(1, 0, 0, 7, 0, 7), Direction.DOWN);
        // The opening captions are short, 20 to 25 ticks, each followed by an idle a few ticks
        // longer.
        scene.overlay().showText(20)
                .attachKeyFrame()
                .text("Assemble the five-block engine core from intake to exhaust.");
        scene.idle(25);

        // Each core block drops in, waits 8 ticks, then gets a caption; the idle after each
        // caption is 5 ticks longer than the caption itself.
        scene.world().showSection(util.select().position(fan), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Engine Fan sits at the intake end.")
                .pointAt(util.vector().centerOf(fan));
        scene.idle(30);

        scene.world().showSection(util.select().position(compressor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Compressor is placed directly behind the fan.")
                .pointAt(util.vector().centerOf(compressor));
        scene.idle(30);

        scene.world().showSection(util.select().position(combustor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Combustor sits in the middle and burns Aviation Kerosene.")
                .pointAt(util.vector().centerOf(combustor));
        scene.idle(30);

        scene.world().showSection(util.select().position(turbine), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Turbine is installed behind the combustor.")
                .pointAt(util.vector().centerOf(turbine));
        scene.idle(30);

        scene.world().showSection(util.select().position(exhaustCone), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Exhaust Cone finishes the basic five-block core.")
                .pointAt(util.vector().centerOf(exhaustCone));
        scene.idle(50);

        // The outline spans fan to cone, the five core positions at x 5.
        scene.overlay().showOutlineWithText(util.select().fromTo(fan, exhaustCone), 30)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("When all five blocks are ordered and facing correctly, the engine can run.");
        scene.idle(45);

        // Overrides the schematic block at the combustor inlet with a plain pipe open only east
        // and west, joining pump and combustor along x. restoreBlocks later swaps the schematic
        // block back in for the casing step.
        scene.world().setBlock(pipeToCombustor, AllBlocks.FLUID_PIPE.getDefaultState()
                .setValue(FluidPipeBlock.EAST, true)
                .setValue(FluidPipeBlock.WEST, true)
                .setValue(FluidPipeBlock.NORTH, false)
                .setValue(FluidPipeBlock.SOUTH, false)
                .setValue(FluidPipeBlock.UP, false)
                .setValue(FluidPipeBlock.DOWN, false), false);
        // Fills the tank with 4000 units of kerosene through its block fluid capability, queried
        // with a null side. If no handler is found, the tank stays empty and the scene goes on.
        // EXECUTE makes the fill real rather than simulated.
        scene.world().modifyBlockEntity(fluidTank, FluidTankBlockEntity.class, be -> {
            IFluidHandler handler = be.getLevel().getCapability(
                    Capabilities.FluidHandler.BLOCK, be.getBlockPos(), null);
            if (handler != null)
                handler.fill(new FluidStack(ModFluids.AVIATION_KEROSENE.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        });

        // The fuel line appears piece by piece, two ticks apart, from the combustor end out to the
        // tank and then along the shafts to the large cog.
        scene.world().showSection(util.select().position(pipeToCombustor), Direction.DOWN);
        scene.idle(2);
        scene.overlay().showText(40)
                .attachKeyFrame()
                .text("Fluid systems can deliver Aviation Kerosene.")
                .pointAt(util.vector().centerOf(pump));
        scene.world().showSection(util.select().position(pump), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middlePipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankPipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(scaffolding), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(fluidTank), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(pumpCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middleShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(driveCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(largeCog), Direction.UP);
        scene.idle(20);
        // The box 0,0,2 to 3,1,4 holds the whole drive train at y 0..1 but not the pump at y 2,
        // which needs its own call. Speed 32 turns the fuel system before the engine starts.
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 32);
        scene.world().setKineticSpeed(util.select().position(pump), 32);
        scene.idle(30);

        // Sneak-click hint on the combustor, matching the later hint on the exhaust cone for the
        // reverser frequency.
        scene.overlay().showControls(util.vector().topOf(combustor), Pointing.DOWN, 50)
                .whileSneaking().rightClick();
        scene.overlay().showText(50)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(combustor))
                .text("Configure the redstone frequencies and power step used to raise or lower engine power.");
        scene.idle(60);

        // Inserts 105 ticks for the gearbox demonstration: 10 after the reveal, 75 for the outline
        // and 20 for the exit.
        showEngineGearboxBinding(scene, util, combustor, engineGearbox);

        scene.overlay().showControls(util.vector().topOf(exhaustCone), Pointing.DOWN, 45)
                .whileSneaking().rightClick();
        scene.overlay().showText(45)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(exhaustCone))
                .text("Configure the redstone frequency that switches the Thrust reverser on.");
        scene.idle(60);

        // Zooms out and turns the camera before the exhaust stages, which reach several blocks
        // past the cone along +z.
        scene.scaleSceneView(0.58f);
        scene.rotateCameraY(-35);
        // engineRear is the exhaust cone here, so fromTo(fan, exhaustCone) spins the five core
        // blocks at 64, twice the fuel-system speed set earlier.
        runEngine(scene, util, fan, exhaustCone, combustor, pump, 64);
        scene.overlay().showText(70)
                .attachKeyFrame()
                .text("Without casing, the engine spins and produces thrust.")
                .pointAt(util.vector().centerOf(5, 2, 6).add(0, 0, 2));
        // Non-blocking particle stream from 5,2,6 toward +z for 80 ticks. With casing and nozzle
        // flags both false, it uses the bare-core profile at strength 15. The parrot helper then
        // takes 32 ticks while the particles continue.
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 80, EngineFanBlockEntity.getTurbofanParticleProfile(false, false, 15)));
        showThrustBird(scene, util, 6.2, 2.5, 30);
        scene.idle(60);

        // Casing-item hint on the inlet pipe, shown 7 ticks before the block itself changes.
        scene.overlay().showControls(util.vector().topOf(pipeToCombustor), Pointing.DOWN, 45)
                .rightClick()
                .withItem(ModBlocks.ENGINE_CASING.asStack());
        scene.idle(7);
        // restoreBlocks brings back the schematic's block at the inlet, replacing the plain pipe
        // set earlier.
        scene.world().restoreBlocks(util.select().position(pipeToCombustor));
        scene.idle(8);

        scene.overlay().showText(40)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(pipeToCombustor))
                .text("Engine Casing can encase fluid pipes near the engine.");
        scene.idle(60);

        // The 3x3 box x 4..6, y 1..3, z 1..4 surrounds the core from fan to turbine; the core
        // blocks inside it are already visible.
        scene.world().showSection(util.select().fromTo(4, 1, 1, 6, 3, 4), Direction.DOWN);
        scene.idle(12);
        scene.overlay().showOutlineWithText(util.select().fromTo(4, 1, 1, 6, 3, 4), 80)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .text("Engine Casing and its three copycat variants can surround the core and greatly increase thrust.");
        // Casing flag true for this stage; the parrot distance rises from 2.5 to 4.4 in step with
        // the stronger profile.
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 80, EngineFanBlockEntity.getTurbofanParticleProfile(true, false, 15)));
        showThrustBird(scene, util, 6.2, 4.4, 30);
        scene.idle(70);

        // The ring at z 5 encloses the exhaust cone; both profile flags are now true and the
        // parrot travels 6.6.
        scene.world().showSection(util.select().fromTo(4, 1, 5, 6, 3, 5), Direction.DOWN);
        scene.idle(12);
        scene.overlay().showOutlineWithText(util.select().fromTo(4, 1, 5, 6, 3, 5), 80)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .placeNearTarget()
                .text("An Exhaust Nozzle ring or any of its three copycat variants gives extra thrust.");
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 90, EngineFanBlockEntity.getTurbofanParticleProfile(true, true, 15)));
        showThrustBird(scene, util, 6.2, 6.6, 30);
        scene.idle(80);

        // Particles on the exhaust cone signal the reverser frequency being triggered.
        scene.effects().createRedstoneParticles(exhaustCone, 16747042, 16);
        scene.overlay().showText(80)
                .attachKeyFrame()
                .text("When the trust reverser is switched on, it produces small reverse thrust.")
                .pointAt(util.vector().centerOf(4, 2, 6));
        // Reverser stage: the same fully built profile, but pointing NORTH back over the engine,
        // with a parrot moving -4 along z toward the intake.
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.NORTH, 100, EngineFanBlockEntity.getTurbofanParticleProfile(true, true, 15)));
        showThrustBird(scene, util, 0.0, -4.0, 30);
        scene.idle(95);
        // Teardown stops the engine line, the pump and the drive train so the scene ends at rest.
        scene.world().setKineticSpeed(util.select().fromTo(fan, exhaustCone), 0);
        scene.world().setKineticSpeed(util.select().position(pump), 0);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 0);

        // Clears the strength that runEngine set to 15 on the combustor block entity.
        scene.world().modifyBlockEntity(combustor, EngineCombustorBlockEntity.class,
                EngineCombustorBlockEntity::resetRedstoneStrength);
        scene.markAsFinished();
    }

    /**
     * Storyboard for the high-bypass variant, with the same layout and the same fuel, gearbox and
     * run sequence as the basic engine, but a Large Engine Fan at the intake. It differs in two
     * ways. The casing skips the fan's ring, which is only outlined. A closing step sets the fan's
     * propeller scale through its block entity, from 0 to 50.
     */
    public static void highBypassTurbofanEngine(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("high_bypass_turbofan_engine", "Operating a high-bypass turbofan engine");
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.72f);
        scene.idle(10);

        BlockPos fan = util.grid().at(5, 2, 1);
        BlockPos compressor = util.grid().at(5, 2, 2);
        BlockPos combustor = util.grid().at(5, 2, 3);
        BlockPos turbine = util.grid().at(5, 2, 4);
        BlockPos exhaustCone = util.grid().at(5, 2, 5);

        BlockPos fluidTank = util.grid().at(1, 2, 2);
        BlockPos pump = util.grid().at(3, 2, 3);
        BlockPos pipeToCombustor = util.grid().at(4, 2, 3);
        BlockPos middlePipe = util.grid().at(2, 2, 3);
        BlockPos tankPipe = util.grid().at(1, 2, 3);
        BlockPos scaffolding = util.grid().at(1, 1, 2);

        BlockPos pumpCog = util.grid().at(3, 1, 3);
        BlockPos middleShaft = util.grid().at(2, 1, 3);
        BlockPos tankShaft = util.grid().at(1, 1, 3);
        BlockPos driveCog = util.grid().at(0, 1, 3);

        BlockPos largeCog = util.grid().at(0, 0, 2);
        BlockPos engineGearbox = util.grid().at(4, 2, 2);
        // The 3x3 ring at z 1 minus the fan leaves eight positions around the intake; they are
        // used only for an outline and never revealed.
        Selection fanCasingArea = util.select().fromTo(4, 1, 1, 6, 3, 1).substract(util.select().position(fan));
        // The casing box z 2..4 minus the compressor, combustor and turbine leaves 24 blocks: the
        // shell from behind the fan to the turbine.
        Selection coreCasing = util.select().fromTo(4, 1, 2, 6, 3, 4)
                .substract(util.select().fromTo(compressor, turbine));

        // Same floor reveal as the basic scene, leaving column x 0 for the large cog.
        scene.world().showSection(util.select().fromTo(1, 0, 0, 7, 0, 7), Direction.DOWN);
        scene.overlay().showText(25)
                .attachKeyFrame()
                .text("Build a high-bypass turbofan by replacing the intake Engine Fan with a Large Engine Fan.");
        scene.idle(30);

        scene.world().showSection(util.select().position(fan), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(35)
                .text("The Large Engine Fan sits at the intake end and provides the bypass airflow.")
                .pointAt(util.vector().centerOf(fan));
        scene.idle(45);

        scene.world().showSection(util.select().position(compressor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(30)
                .text("The Compressor still sits directly behind the fan.")
                .pointAt(util.vector().centerOf(compressor));
        scene.idle(38);

        scene.world().showSection(util.select().position(combustor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(30)
                .text("The Combustor burns Aviation Kerosene in the engine core.")
                .pointAt(util.vector().centerOf(combustor));
        scene.idle(38);

        scene.world().showSection(util.select().position(turbine), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(util.select().position(exhaustCone), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showOutlineWithText(util.select().fromTo(fan, exhaustCone), 55)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("The rest of the five-block turbofan core remains Compressor, Combustor, Turbine, and Exhaust Cone.");
        scene.idle(65);

        // The same inlet pipe override and 4000-unit tank fill as the basic scene; the pipe is
        // later restored from the schematic by the casing hint sequence.
        scene.world().setBlock(pipeToCombustor, AllBlocks.FLUID_PIPE.getDefaultState()
                .setValue(FluidPipeBlock.EAST, true)
                .setValue(FluidPipeBlock.WEST, true)
                .setValue(FluidPipeBlock.NORTH, false)
                .setValue(FluidPipeBlock.SOUTH, false)
                .setValue(FluidPipeBlock.UP, false)
                .setValue(FluidPipeBlock.DOWN, false), false);
        scene.world().modifyBlockEntity(fluidTank, FluidTankBlockEntity.class, be -> {
            IFluidHandler handler = be.getLevel().getCapability(
                    Capabilities.FluidHandler.BLOCK, be.getBlockPos(), null);
            if (handler != null)
                handler.fill(new FluidStack(ModFluids.AVIATION_KEROSENE.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        });
        scene.world().showSection(util.select().position(pipeToCombustor), Direction.DOWN);
        scene.idle(2);
        scene.overlay().showText(40)
                .attachKeyFrame()
                .text("Fuel delivery works the same as a normal turbofan.")
                .pointAt(util.vector().centerOf(pump));
        scene.world().showSection(util.select().position(pump), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middlePipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankPipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(scaffolding), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(fluidTank), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(pumpCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middleShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(driveCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(largeCog), Direction.UP);
        scene.idle(20);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 32);
        scene.world().setKineticSpeed(util.select().position(pump), 32);
        scene.idle(25);

        scene.overlay().showControls(util.vector().topOf(combustor), Pointing.DOWN, 45)
                .whileSneaking().rightClick();
        scene.overlay().showText(45)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(combustor))
                .text("Configure the Combustor frequencies and power step just like the basic turbofan.");
        scene.idle(55);

        showEngineGearboxBinding(scene, util, combustor, engineGearbox);

        scene.scaleSceneView(0.58f);
        scene.rotateCameraY(-35);
        runEngine(scene, util, fan, exhaustCone, combustor, pump, 64);
        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("Without casing, the high-bypass turbofan already spins and produces thrust.")
                .pointAt(util.vector().centerOf(5, 2, 6).add(0, 0, 2));
        // Parrot distances here, 2.9, 4.9 and 7.1, run a little longer than the basic engine's
        // 2.5, 4.4 and 6.6 for the same stages.
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 80, EngineFanBlockEntity.getTurbofanParticleProfile(false, false, 15)));
        showThrustBird(scene, util, 6.2, 2.9, 30);
        scene.idle(60);

        // Outline only: fanCasingArea is never passed to showSection, so the ring positions stay
        // hidden.
        scene.overlay().showOutlineWithText(fanCasingArea, 80)
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .text("The Large Engine Fan does not need a surrounding casing ring to keep the engine casing complete.");
        scene.idle(90);

        // Reveals only the core shell, leaving the intake ring out of the casing stage.
        scene.world().showSection(coreCasing, Direction.DOWN);
        scene.idle(12);
        scene.overlay().showOutlineWithText(coreCasing, 70)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .text("Casing starts behind the Large Engine Fan, around the Compressor and hot core, and still increases thrust.");
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 80, EngineFanBlockEntity.getTurbofanParticleProfile(true, false, 15)));
        showThrustBird(scene, util, 6.2, 4.9, 30);
        scene.idle(70);

        scene.world().showSection(util.select().fromTo(4, 1, 5, 6, 3, 5), Direction.DOWN);
        scene.idle(12);
        scene.overlay().showOutlineWithText(util.select().fromTo(4, 1, 5, 6, 3, 5), 75)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .placeNearTarget()
                .text("An Exhaust Nozzle ring behind the engine adds more thrust.");
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 90, EngineFanBlockEntity.getTurbofanParticleProfile(true, true, 15)));
        showThrustBird(scene, util, 6.2, 7.1, 30);
        scene.idle(75);

        scene.effects().createRedstoneParticles(exhaustCone, 16747042, 16);
        scene.overlay().showText(70)
                .attachKeyFrame()
                .text("High-bypass turbofans can use the Exhaust Cone thrust reverser frequency.")
                .pointAt(util.vector().centerOf(exhaustCone));
        scene.idle(78);
        scene.overlay().showText(75)
                .attachKeyFrame()
                .text("When reverse thrust is active, the airflow points forward and produces small reverse thrust.")
                .pointAt(util.vector().centerOf(4, 2, 6));
        // The reverser stage is preceded here by a separate caption about the cone frequency, so
        // the reverse stream starts 78 ticks after the particles.
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.NORTH, 95, EngineFanBlockEntity.getTurbofanParticleProfile(true, true, 15)));
        showThrustBird(scene, util, 0.0, -4.0, 30);
        scene.idle(85);

        // Sets propeller scale 0 before the resize hint and 50 after it, so the size change is
        // shown as a jump between two values set directly on the block entity.
        scene.world().modifyBlockEntity(fan, LargeEngineFanBlockEntity.class,
                be -> be.setPropellerScaleForPonder(0));
        scene.overlay().showControls(util.vector().topOf(fan), Pointing.DOWN, 55)
                .rightClick()
                .withItem(ModBlocks.LARGE_ENGINE_FAN.asStack());
        scene.overlay().showText(65)
                .attachKeyFrame()
                .placeNearTarget()
                .text("Right-click the Large Engine Fan, then scroll its value box to change propeller size.")
                .pointAt(util.vector().topOf(fan));
        scene.idle(72);
        scene.world().modifyBlockEntity(fan, LargeEngineFanBlockEntity.class,
                be -> be.setPropellerScaleForPonder(50));
        // Particles on the fan accompany the second scale value.
        scene.effects().createRedstoneParticles(fan, 3385599, 18);
        scene.overlay().showText(65)
                .attachKeyFrame()
                .text("Scrolling the value up makes the Large Engine Fan visibly larger.")
                .pointAt(util.vector().centerOf(fan));
        scene.idle(75);

        scene.world().setKineticSpeed(util.select().fromTo(fan, exhaustCone), 0);
        scene.world().setKineticSpeed(util.select().position(pump), 0);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 0);

        scene.world().modifyBlockEntity(combustor, EngineCombustorBlockEntity.class,
                EngineCombustorBlockEntity::resetRedstoneStrength);
        scene.markAsFinished();
    }

    /**
     * Storyboard for the afterburning engine: the basic engine's sequence with the Afterburner at
     * z 5 in place of the exhaust cone. Airflow uses the afterburning profile, whose third flag
     * enables the afterburner in the final stage instead of a reverser stage. That stage's parrot
     * covers 9.0 blocks in 20 ticks instead of 30.
     */
    public static void afterburningTurbofanEngine(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("afterburning_turbofan_engine", "Operating an afterburning turbofan engine");
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.72f);
        scene.idle(10);

        BlockPos fan = util.grid().at(5, 2, 1);
        BlockPos compressor = util.grid().at(5, 2, 2);
        BlockPos combustor = util.grid().at(5, 2, 3);
        BlockPos turbine = util.grid().at(5, 2, 4);
        BlockPos afterburner = util.grid().at(5, 2, 5);

        BlockPos fluidTank = util.grid().at(1, 2, 2);
        BlockPos pump = util.grid().at(3, 2, 3);
        BlockPos pipeToCombustor = util.grid().at(4, 2, 3);
        BlockPos middlePipe = util.grid().at(2, 2, 3);
        BlockPos tankPipe = util.grid().at(1, 2, 3);
        BlockPos scaffolding = util.grid().at(1, 1, 2);

        BlockPos pumpCog = util.grid().at(3, 1, 3);
        BlockPos middleShaft = util.grid().at(2, 1, 3);
        BlockPos tankShaft = util.grid().at(1, 1, 3);
        BlockPos driveCog = util.grid().at(0, 1, 3);

        BlockPos largeCog = util.grid().at(0, 0, 2);
        BlockPos engineGearbox = util.grid().at(4, 2, 2);

        scene.world().showSection(util.select().fromTo(1, 0, 0, 7, 0, 7), Direction.DOWN);
        scene.overlay().showText(20)
                .attachKeyFrame()
                .text("Assemble the afterburning engine core from intake to exhaust.");
        scene.idle(25);

        scene.world().showSection(util.select().position(fan), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Engine Fan sits at the intake end.")
                .pointAt(util.vector().centerOf(fan));
        scene.idle(30);

        scene.world().showSection(util.select().position(compressor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Compressor is placed directly behind the fan.")
                .pointAt(util.vector().centerOf(compressor));
        scene.idle(30);

        scene.world().showSection(util.select().position(combustor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Combustor sits in the middle and burns Aviation Kerosene.")
                .pointAt(util.vector().centerOf(combustor));
        scene.idle(30);

        scene.world().showSection(util.select().position(turbine), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Turbine is installed behind the combustor.")
                .pointAt(util.vector().centerOf(turbine));
        scene.idle(30);

        // The afterburner takes the exhaust cone's slot at z 5, so the core stays five blocks
        // long.
        scene.world().showSection(util.select().position(afterburner), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(30)
                .text("Use an Afterburner instead of the Exhaust Cone to build an afterburning turbofan core.")
                .pointAt(util.vector().centerOf(afterburner));
        scene.idle(50);

        scene.overlay().showOutlineWithText(util.select().fromTo(fan, afterburner), 50)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("This five-block core can run normally, then switch to afterburning when signalled.");
        scene.idle(55);

        scene.world().setBlock(pipeToCombustor, AllBlocks.FLUID_PIPE.getDefaultState()
                .setValue(FluidPipeBlock.EAST, true)
                .setValue(FluidPipeBlock.WEST, true)
                .setValue(FluidPipeBlock.NORTH, false)
                .setValue(FluidPipeBlock.SOUTH, false)
                .setValue(FluidPipeBlock.UP, false)
                .setValue(FluidPipeBlock.DOWN, false), false);
        scene.world().modifyBlockEntity(fluidTank, FluidTankBlockEntity.class, be -> {
            IFluidHandler handler = be.getLevel().getCapability(
                    Capabilities.FluidHandler.BLOCK, be.getBlockPos(), null);
            if (handler != null)
                handler.fill(new FluidStack(ModFluids.AVIATION_KEROSENE.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        });

        scene.world().showSection(util.select().position(pipeToCombustor), Direction.DOWN);
        scene.idle(2);
        scene.overlay().showText(40)
                .attachKeyFrame()
                .text("Fluid systems can deliver Aviation Kerosene.")
                .pointAt(util.vector().centerOf(pump));
        scene.world().showSection(util.select().position(pump), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middlePipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankPipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(scaffolding), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(fluidTank), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(pumpCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middleShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(driveCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(largeCog), Direction.UP);
        scene.idle(20);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 32);
        scene.world().setKineticSpeed(util.select().position(pump), 32);
        scene.idle(30);

        scene.overlay().showControls(util.vector().topOf(combustor), Pointing.DOWN, 45)
                .whileSneaking().rightClick();
        scene.overlay().showText(45)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(combustor))
                .text("Configure the redstone frequencies and power step used to raise or lower engine power.");
        scene.idle(55);

        showEngineGearboxBinding(scene, util, combustor, engineGearbox);

        // The afterburner's own sneak-click hint replaces the basic scene's reverser hint.
        scene.overlay().showControls(util.vector().topOf(afterburner), Pointing.DOWN, 45)
                .whileSneaking().rightClick();
        scene.overlay().showText(45)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(afterburner))
                .text("Configure the redstone frequency that switches the Afterburner on.");
        scene.idle(60);

        scene.scaleSceneView(0.58f);
        scene.rotateCameraY(-35);
        // The afterburner is the rear block here, so the spun line runs from fan to afterburner.
        runEngine(scene, util, fan, afterburner, combustor, pump, 64);
        scene.overlay().showText(55)
                .attachKeyFrame()
                .text("Without casing, the engine spins and produces thrust.")
                .pointAt(util.vector().centerOf(5, 2, 6).add(0, 0, 2));
        // The flags are casing, nozzle and afterburner; all false gives bare-core exhaust at
        // strength 15.
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 80,
                EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(false, false, false, 15)));
        showThrustBird(scene, util, 6.2, 2.5, 30);
        scene.idle(60);

        scene.overlay().showControls(util.vector().topOf(pipeToCombustor), Pointing.DOWN, 45)
                .rightClick()
                .withItem(ModBlocks.ENGINE_CASING.asStack());
        scene.idle(7);
        scene.world().restoreBlocks(util.select().position(pipeToCombustor));
        scene.idle(8);

        scene.overlay().showText(40)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(pipeToCombustor))
                .text("Engine Casing can encase fluid pipes near the engine.");
        scene.idle(60);

        scene.world().showSection(util.select().fromTo(4, 1, 1, 6, 3, 4), Direction.DOWN);
        scene.idle(12);
        scene.overlay().showOutlineWithText(util.select().fromTo(4, 1, 1, 6, 3, 4), 70)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .text("Engine Casing and its three copycat variants can surround the core and greatly increase thrust.");
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 80,
                EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(true, false, false, 15)));
        showThrustBird(scene, util, 6.2, 4.4, 30);
        scene.idle(70);

        scene.world().showSection(util.select().fromTo(4, 1, 5, 6, 3, 5), Direction.DOWN);
        scene.idle(12);
        scene.overlay().showOutlineWithText(util.select().fromTo(4, 1, 5, 6, 3, 5), 70)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .placeNearTarget()
                .text("Afterburning engines can use a matching Exhaust Nozzle ring or any of its three copycat variants.");
        // Casing and nozzle both complete with the afterburner still off, the last normal-power
        // stage.
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 90,
                EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(true, true, false, 15)));
        showThrustBird(scene, util, 6.2, 6.6, 30);
        scene.idle(70);

        scene.effects().createRedstoneParticles(afterburner, 16747042, 16);
        scene.overlay().showText(80)
                .attachKeyFrame()
                .text("When the Afterburner is switched on, it produces enormous thrust and burns Aviation Kerosene much faster.")
                .pointAt(util.vector().centerOf(4, 2, 6));
        // The third flag switches on the afterburner profile for 100 ticks; the shorter parrot
        // duration makes the marker fly faster as well as farther.
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 100,
                EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(true, true, true, 15)));
        showThrustBird(scene, util, 6.2, 9.0, 20);
        scene.idle(95);

        // fromTo(fan, afterburner) covers z 1..5 for teardown.
        scene.world().setKineticSpeed(util.select().fromTo(fan, afterburner), 0);
        scene.world().setKineticSpeed(util.select().position(pump), 0);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 0);

        scene.world().modifyBlockEntity(combustor, EngineCombustorBlockEntity.class,
                EngineCombustorBlockEntity::resetRedstoneStrength);
        scene.markAsFinished();
    }

    /**
     * Storyboard for the variable airflow engine. It swaps in the airflow afterburner and nozzle
     * at z 5 and z 6 and runs the shared fuel, gearbox and start sequence. It then lowers the
     * combustor to signal 3 and steps it through 3, 9 and 15 with showVariableAirflowStep. Each
     * step writes the same value to the combustor and to the nozzle's animation strength, and the
     * particle profile narrows with the signal through variableAirflowWarmIdleProfile.
     */
    public static void variableAirflowAfterburningTurbofanEngine(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("variable_airflow_afterburning_turbofan_engine", "Operating a variable airflow afterburning turbofan engine");
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.72f);
        scene.idle(10);

        BlockPos fan = util.grid().at(5, 2, 1);
        BlockPos compressor = util.grid().at(5, 2, 2);
        BlockPos combustor = util.grid().at(5, 2, 3);
        BlockPos turbine = util.grid().at(5, 2, 4);
        BlockPos afterburner = util.grid().at(5, 2, 5);
        // The nozzle sits at 5,2,6, the position the other engine scenes use as airflow origin;
        // here that position also holds a block entity the scene drives.
        BlockPos nozzle = util.grid().at(5, 2, 6);

        BlockPos fluidTank = util.grid().at(1, 2, 2);
        BlockPos pump = util.grid().at(3, 2, 3);
        BlockPos pipeToCombustor = util.grid().at(4, 2, 3);
        BlockPos middlePipe = util.grid().at(2, 2, 3);
        BlockPos tankPipe = util.grid().at(1, 2, 3);
        BlockPos scaffolding = util.grid().at(1, 1, 2);

        BlockPos pumpCog = util.grid().at(3, 1, 3);
        BlockPos middleShaft = util.grid().at(2, 1, 3);
        BlockPos tankShaft = util.grid().at(1, 1, 3);
        BlockPos driveCog = util.grid().at(0, 1, 3);

        BlockPos largeCog = util.grid().at(0, 0, 2);
        BlockPos engineGearbox = util.grid().at(4, 2, 2);

        // Both blocks are overridden facing south, the exhaust direction, before they are
        // revealed.
        scene.world().setBlock(afterburner, ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.getDefaultState()
                .setValue(EngineAfterburnerBlock.FACING, Direction.SOUTH), false);
        scene.world().setBlock(nozzle, ModBlocks.AIRFLOW_NOZZLE.getDefaultState()
                .setValue(AirflowNozzleBlock.FACING, Direction.SOUTH), false);

        scene.world().showSection(util.select().fromTo(1, 0, 0, 7, 0, 7), Direction.DOWN);
        scene.overlay().showText(20)
                .attachKeyFrame()
                .text("Assemble the variable airflow afterburning engine core from intake to exhaust.");
        scene.idle(25);

        scene.world().showSection(util.select().position(fan), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Engine Fan sits at the intake end.")
                .pointAt(util.vector().centerOf(fan));
        scene.idle(30);

        scene.world().showSection(util.select().position(compressor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Compressor is placed directly behind the fan.")
                .pointAt(util.vector().centerOf(compressor));
        scene.idle(30);

        scene.world().showSection(util.select().position(combustor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Combustor sits in the middle and burns Aviation Kerosene.")
                .pointAt(util.vector().centerOf(combustor));
        scene.idle(30);

        scene.world().showSection(util.select().position(turbine), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Turbine is installed behind the combustor.")
                .pointAt(util.vector().centerOf(turbine));
        scene.idle(30);

        scene.world().showSection(util.select().position(afterburner), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(35)
                .text("Use a Variable Airflow Afterburner behind the turbine to enable adjustable exhaust flow.")
                .pointAt(util.vector().centerOf(afterburner));
        scene.idle(45);

        scene.world().showSection(util.select().position(nozzle), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(40)
                .text("Attach a Variable Airflow Nozzle directly behind it; this replaces the normal nozzle ring.")
                .pointAt(util.vector().centerOf(nozzle));
        scene.idle(50);

        // The outline runs from fan to nozzle, six blocks along z 1..6.
        scene.overlay().showOutlineWithText(util.select().fromTo(fan, nozzle), 55)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("The nozzle reads the Combustor's signal and animates its blades to match engine power.");
        scene.idle(65);

        scene.world().setBlock(pipeToCombustor, AllBlocks.FLUID_PIPE.getDefaultState()
                .setValue(FluidPipeBlock.EAST, true)
                .setValue(FluidPipeBlock.WEST, true)
                .setValue(FluidPipeBlock.NORTH, false)
                .setValue(FluidPipeBlock.SOUTH, false)
                .setValue(FluidPipeBlock.UP, false)
                .setValue(FluidPipeBlock.DOWN, false), false);
        scene.world().modifyBlockEntity(fluidTank, FluidTankBlockEntity.class, be -> {
            IFluidHandler handler = be.getLevel().getCapability(
                    Capabilities.FluidHandler.BLOCK, be.getBlockPos(), null);
            if (handler != null)
                handler.fill(new FluidStack(ModFluids.AVIATION_KEROSENE.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        });

        scene.world().showSection(util.select().position(pipeToCombustor), Direction.DOWN);
        scene.idle(2);
        scene.overlay().showText(40)
                .attachKeyFrame()
                .text("Fluid systems can deliver Aviation Kerosene.")
                .pointAt(util.vector().centerOf(pump));
        scene.world().showSection(util.select().position(pump), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middlePipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankPipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(scaffolding), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(fluidTank), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(pumpCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middleShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(driveCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(largeCog), Direction.UP);
        scene.idle(20);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 32);
        scene.world().setKineticSpeed(util.select().position(pump), 32);
        scene.idle(30);

        scene.overlay().showControls(util.vector().topOf(combustor), Pointing.DOWN, 45)
                .whileSneaking().rightClick();
        scene.overlay().showText(45)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(combustor))
                .text("Configure the redstone frequencies and power step used to raise or lower engine power.");
        scene.idle(55);

        showEngineGearboxBinding(scene, util, combustor, engineGearbox);

        scene.overlay().showControls(util.vector().topOf(afterburner), Pointing.DOWN, 45)
                .whileSneaking().rightClick();
        scene.overlay().showText(50)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(afterburner))
                .text("Configure the afterburner frequency separately; when it is active, the nozzle opens fully.");
        scene.idle(60);

        scene.scaleSceneView(0.58f);
        scene.rotateCameraY(-35);
        // runEngine sets strength 15; the two calls after it drop the combustor and the nozzle
        // animation to 3, so the first stage runs at low power.
        runEngine(scene, util, fan, nozzle, combustor, pump, 64);
        setCombustorSignal(scene, combustor, 3);
        setNozzleAnimationSignal(scene, nozzle, 3);
        scene.overlay().showText(55)
                .attachKeyFrame()
                .text("Without casing, the engine spins and produces thrust.")
                .pointAt(util.vector().centerOf(nozzle).add(0, 0, 2));
        // With the casing and nozzle flags false, the helper returns the afterburning base profile
        // unchanged at strength 3.
        scene.addInstruction(new EngineAirFlowInstruction(nozzle, Direction.SOUTH, 80,
                variableAirflowWarmIdleProfile(false, false, 3)));
        showThrustBird(scene, util, 6.2, 2.5, 30);
        scene.idle(60);

        scene.overlay().showControls(util.vector().topOf(pipeToCombustor), Pointing.DOWN, 45)
                .rightClick()
                .withItem(ModBlocks.ENGINE_CASING.asStack());
        scene.idle(7);
        scene.world().restoreBlocks(util.select().position(pipeToCombustor));
        scene.idle(8);

        scene.overlay().showText(40)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(pipeToCombustor))
                .text("Engine Casing can encase fluid pipes near the engine.");
        scene.idle(60);

        scene.world().showSection(util.select().fromTo(4, 1, 1, 6, 3, 4), Direction.DOWN);
        scene.idle(12);
        scene.overlay().showOutlineWithText(util.select().fromTo(4, 1, 1, 6, 3, 4), 70)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .text("Engine Casing and its three copycat variants can surround the core and greatly increase thrust.");
        // Casing complete but nozzle flag still false, so no radius scaling applies yet.
        scene.addInstruction(new EngineAirFlowInstruction(nozzle, Direction.SOUTH, 80,
                variableAirflowWarmIdleProfile(true, false, 3)));
        showThrustBird(scene, util, 6.2, 4.4, 30);
        scene.idle(70);

        // Turns the camera by -50 degrees before the nozzle close-up.
        scene.rotateCameraY(-50);
        scene.idle(10);
        scene.overlay().showOutlineWithText(util.select().position(nozzle), 70)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .placeNearTarget()
                .text("A complete Variable Airflow Nozzle changes its opening with the Combustor's current signal strength.");
        scene.idle(80);
        // Three steps at signals 3, 9 and 15, with parrot distances 2.6, 5.5 and 8.0. Their radius
        // scales from variableAirflowRadiusScale are 0.91875, 0.75625 and 0.59375.
        showVariableAirflowStep(scene, util, combustor, nozzle, 3,
                "Signal strength 3 keeps the nozzle wide and the exhaust broad for low power.", 2.6, 70);
        showVariableAirflowStep(scene, util, combustor, nozzle, 9,
                "Signal strength 9 narrows the nozzle and strengthens the exhaust stream.", 5.5, 75);
        showVariableAirflowStep(scene, util, combustor, nozzle, 15,
                "Signal strength 15 closes the nozzle furthest and produces the strongest normal airflow.", 8.0, 80);

        // Afterburning stage: the nozzle animation is set to 0 and the profile switches to
        // variableAirflowAfterburningProfile at strength 15.
        scene.effects().createRedstoneParticles(afterburner, 16747042, 16);
        setNozzleAnimationSignal(scene, nozzle, 0);
        scene.overlay().showText(80)
                .attachKeyFrame()
                .text("When afterburning is switched on, the afterburner beam takes over and the nozzle opens for maximum flow.")
                .pointAt(util.vector().centerOf(nozzle));
        scene.addInstruction(new EngineAirFlowInstruction(nozzle, Direction.SOUTH, 100,
                variableAirflowAfterburningProfile(15)));
        showThrustBird(scene, util, 6.2, 9.0, 20);
        scene.idle(95);

        // fromTo(fan, nozzle) covers z 1..6, so the nozzle stops with the core.
        scene.world().setKineticSpeed(util.select().fromTo(fan, nozzle), 0);
        scene.world().setKineticSpeed(util.select().position(pump), 0);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 0);

        scene.world().modifyBlockEntity(combustor, EngineCombustorBlockEntity.class,
                EngineCombustorBlockEntity::resetRedstoneStrength);
        scene.markAsFinished();
    }

    /**
     * Runs one signal stage. It writes the signal to the combustor and the nozzle, emits a number
     * of particles equal to the signal on both, shows the caption and a ticks-long airflow with
     * casing and nozzle complete, then flies the parrot. Scene time used is 12 + (2 + 25) + (ticks
     * - 32) = ticks + 7, e.g. 77 for ticks 70. Callers pass ticks of at least 32, which keeps the
     * last idle non-negative.
     */
    private static void showVariableAirflowStep(CreateSceneBuilder scene, SceneBuildingUtil util,
                                                BlockPos combustor, BlockPos nozzle, int signal,
                                                String text, double thrustDistance, int ticks) {
        setCombustorSignal(scene, combustor, signal);
        setNozzleAnimationSignal(scene, nozzle, signal);
        // Using the signal as the particle count gives 3, 9 or 15 particles for the three shown
        // steps.
        scene.effects().createRedstoneParticles(combustor, 3385599, signal);
        scene.effects().createRedstoneParticles(nozzle, 3385599, signal);
        scene.overlay().showText(ticks)
                .attachKeyFrame()
                .text(text)
                .pointAt(util.vector().centerOf(nozzle));
        scene.addInstruction(new EngineAirFlowInstruction(nozzle, Direction.SOUTH, ticks,
                variableAirflowWarmIdleProfile(true, true, signal)));
        // Delays the parrot 12 ticks after the airflow and caption start.
        scene.idle(12);
        showThrustBird(scene, util, 6.2, thrustDistance, 25);
        scene.idle(ticks - 32);
    }

    /**
     * Queues a block entity change that sets pulse step 3 before the signal. runEngine uses step
     * 15, so calling this after runEngine replaces that step as well as the strength.
     */
    private static void setCombustorSignal(CreateSceneBuilder scene, BlockPos combustor, int signal) {
        scene.world().modifyBlockEntity(combustor, EngineCombustorBlockEntity.class, be -> {
            be.setPulseStep(3);
            be.setRedstoneStrength(signal);
        });
    }

    /**
     * Sets the nozzle's animation strength directly through its ponder setter. Callers pair it
     * with setCombustorSignal at the same value, except the afterburning stage, which sets 0.
     */
    private static void setNozzleAnimationSignal(CreateSceneBuilder scene, BlockPos nozzle, int signal) {
        scene.world().modifyBlockEntity(nozzle, AirflowNozzleBlockEntity.class,
                be -> be.setAnimationStrengthForPonder(signal));
    }

    /**
     * Builds the warm-idle exhaust profile: the afterburning profile with the afterburner off.
     * When casing and nozzle are both complete, it returns a copy that takes its first eight
     * values from the base, with a radius scale from the clamped strength as the last constructor
     * argument. Example: strength 9 gives 0.6 and a scale of 1 - 0.40625 x 0.6 = 0.75625. Strength
     * 20 clamps to 15 and gives 0.59375, and a negative strength clamps to 0 and gives 1.0.
     */
    private static EngineFanBlockEntity.ParticleProfile variableAirflowWarmIdleProfile(boolean casingComplete,
                                                                                        boolean nozzleComplete,
                                                                                        int combustorStrength) {
        EngineFanBlockEntity.ParticleProfile base = EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(
                casingComplete, nozzleComplete, false, combustorStrength);
        if (casingComplete && nozzleComplete) {
            // Clamps to 0..15 before dividing, so the fraction stays in 0..1 for any input.
            double strength = Math.max(0, Math.min(15, combustorStrength)) / 15.0;
            double radiusScale = variableAirflowRadiusScale(strength, 1.6);
            return new EngineFanBlockEntity.ParticleProfile(base.baseAmount(), base.speedMultiplier(), base.swirl(),
                    base.beamLength(), base.alpha(), base.scale(), base.lifetime(), base.mode(), radiusScale);
        }
        // Incomplete builds keep the base profile, so the bare and casing-only stages show no
        // narrowing.
        return base;
    }

    /**
     * Afterburner flag true with casing and nozzle complete; no radius scaling is applied to this
     * profile.
     */
    private static EngineFanBlockEntity.ParticleProfile variableAirflowAfterburningProfile(int combustorStrength) {
        return EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(true, true, true, combustorStrength);
    }

    /**
     * Linear interpolation from 1.0 at strength 0 to 0.95 / baseRadius at strength 1, so the end
     * scale times baseRadius equals 0.95. With baseRadius 1.6 the end scale is 0.59375; strength
     * 0.2 gives 1 - 0.40625 x 0.2 = 0.91875.
     */
    private static double variableAirflowRadiusScale(double strength, double baseRadius) {
        double minimumScale = 0.95 / baseRadius;
        return 1.0 + (minimumScale - 1.0) * strength;
    }

    /**
     * Storyboard for the vectoring engine: the shared build, fuel, gearbox and run sequence with
     * the Vector Bearing at z 5. The nozzle ring is then shown as an independent section pivoting
     * about the bearing centre. Each rotateSection is paired with a VectorEngineAirFlowInstruction
     * of the same 25-tick length, whose start and end angles are the accumulated tilt before and
     * after that rotation, so the particles sweep with the ring.
     */
    public static void vectorAfterburningTurbofanEngine(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("vector_afterburning_turbofan_engine", "Vectoring Afterburning Turbofan Engine");
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.72f);
        scene.idle(10);

        BlockPos fan = util.grid().at(5, 2, 1);
        BlockPos compressor = util.grid().at(5, 2, 2);
        BlockPos combustor = util.grid().at(5, 2, 3);
        BlockPos turbine = util.grid().at(5, 2, 4);
        BlockPos vectorBearing = util.grid().at(5, 2, 5);

        BlockPos fluidTank = util.grid().at(1, 2, 2);
        BlockPos pump = util.grid().at(3, 2, 3);
        BlockPos pipeToCombustor = util.grid().at(4, 2, 3);
        BlockPos middlePipe = util.grid().at(2, 2, 3);
        BlockPos tankPipe = util.grid().at(1, 2, 3);
        BlockPos scaffolding = util.grid().at(1, 1, 2);

        BlockPos pumpCog = util.grid().at(3, 1, 3);
        BlockPos middleShaft = util.grid().at(2, 1, 3);
        BlockPos tankShaft = util.grid().at(1, 1, 3);
        BlockPos driveCog = util.grid().at(0, 1, 3);

        BlockPos largeCog = util.grid().at(0, 0, 2);
        BlockPos engineGearbox = util.grid().at(4, 2, 2);

        scene.world().showSection(util.select().fromTo(1, 0, 0, 7, 0, 7), Direction.DOWN);
        scene.overlay().showText(20)
                .attachKeyFrame()
                .text("Assemble the vectoring afterburning engine core from intake to exhaust.");
        scene.idle(25);

        scene.world().showSection(util.select().position(fan), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Engine Fan sits at the intake end.")
                .pointAt(util.vector().centerOf(fan));
        scene.idle(30);

        scene.world().showSection(util.select().position(compressor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Compressor is placed directly behind the fan.")
                .pointAt(util.vector().centerOf(compressor));
        scene.idle(30);

        scene.world().showSection(util.select().position(combustor), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Combustor sits in the middle and burns Aviation Kerosene.")
                .pointAt(util.vector().centerOf(combustor));
        scene.idle(30);

        scene.world().showSection(util.select().position(turbine), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(25)
                .text("The Turbine is installed behind the combustor.")
                .pointAt(util.vector().centerOf(turbine));
        scene.idle(30);

        // The bearing occupies the rear core slot at z 5; the ring around and behind it stays
        // hidden until the tilt demonstration.
        scene.world().showSection(util.select().position(vectorBearing), Direction.DOWN);
        scene.idle(8);
        scene.overlay().showText(35)
                .text("Install the vectoring afterburner mechanism behind the turbine to control thrust direction and afterburning.")
                .pointAt(util.vector().centerOf(vectorBearing));
        scene.idle(50);

        scene.overlay().showOutlineWithText(util.select().fromTo(fan, vectorBearing), 50)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .text("The core can run normally while the vectoring mechanism controls exhaust direction and afterburning.");
        scene.idle(55);

        // The same inlet pipe override and tank fill as the other engine scenes.
        scene.world().setBlock(pipeToCombustor, AllBlocks.FLUID_PIPE.getDefaultState()
                .setValue(FluidPipeBlock.EAST, true)
                .setValue(FluidPipeBlock.WEST, true)
                .setValue(FluidPipeBlock.NORTH, false)
                .setValue(FluidPipeBlock.SOUTH, false)
                .setValue(FluidPipeBlock.UP, false)
                .setValue(FluidPipeBlock.DOWN, false), false);
        scene.world().modifyBlockEntity(fluidTank, FluidTankBlockEntity.class, be -> {
            IFluidHandler handler = be.getLevel().getCapability(
                    Capabilities.FluidHandler.BLOCK, be.getBlockPos(), null);
            if (handler != null)
                handler.fill(new FluidStack(ModFluids.AVIATION_KEROSENE.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        });

        scene.world().showSection(util.select().position(pipeToCombustor), Direction.DOWN);
        scene.idle(2);
        scene.overlay().showText(40)
                .attachKeyFrame()
                .text("Fluid systems can deliver Aviation Kerosene.")
                .pointAt(util.vector().centerOf(pump));
        scene.world().showSection(util.select().position(pump), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middlePipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankPipe), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(scaffolding), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(fluidTank), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(pumpCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(middleShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(tankShaft), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(driveCog), Direction.DOWN);
        scene.idle(2);
        scene.world().showSection(util.select().position(largeCog), Direction.UP);
        scene.idle(20);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 32);
        scene.world().setKineticSpeed(util.select().position(pump), 32);
        scene.idle(30);

        scene.overlay().showControls(util.vector().topOf(combustor), Pointing.DOWN, 45)
                .whileSneaking().rightClick();
        scene.overlay().showText(45)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(combustor))
                .text("Configure the redstone frequencies and power step used to start the engine and change its power.");
        scene.idle(55);

        showEngineGearboxBinding(scene, util, combustor, engineGearbox);

        // Sneak-click hint for the bearing's five frequencies, followed by the max-angle setting
        // the tilts below rely on.
        scene.overlay().showControls(util.vector().topOf(vectorBearing), Pointing.DOWN, 50)
                .whileSneaking().rightClick();
        scene.overlay().showText(55)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(vectorBearing))
                .text("Configure four vector direction frequencies and an independent afterburner frequency.");
        // Max angle 25 matches the 25-degree tilts applied to the nozzle section below.
        scene.world().modifyBlockEntity(vectorBearing, VectorBearingBlockEntity.class,
                be -> be.setMaxAngle(25));
        scene.idle(60);

        scene.scaleSceneView(0.58f);
        scene.rotateCameraY(-35);
        // The bearing is the rear block, so the spun line is fan to bearing; the ring section is
        // not spun.
        runEngine(scene, util, fan, vectorBearing, combustor, pump, 64);
        scene.overlay().showText(55)
                .attachKeyFrame()
                .text("Without casing, the engine spins and produces thrust.")
                .pointAt(util.vector().centerOf(5, 2, 6).add(0, 0, 2));
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 80,
                EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(false, false, false, 15)));
        showThrustBird(scene, util, 6.2, 2.5, 30);
        scene.idle(60);

        scene.overlay().showControls(util.vector().topOf(pipeToCombustor), Pointing.DOWN, 45)
                .rightClick()
                .withItem(ModBlocks.ENGINE_CASING.asStack());
        scene.idle(7);
        scene.world().restoreBlocks(util.select().position(pipeToCombustor));
        scene.idle(8);

        scene.overlay().showText(40)
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(pipeToCombustor))
                .text("Engine Casing can encase fluid pipes near the engine.");
        scene.idle(60);

        scene.world().showSection(util.select().fromTo(4, 1, 1, 6, 3, 4), Direction.DOWN);
        scene.idle(12);
        scene.overlay().showOutlineWithText(util.select().fromTo(4, 1, 1, 6, 3, 4), 70)
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .text("Engine Casing and its three copycat variants can surround the core and greatly increase thrust.");
        scene.addInstruction(new EngineAirFlowInstruction(util.grid().at(5, 2, 6), Direction.SOUTH, 80,
                EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(true, false, false, 15)));
        showThrustBird(scene, util, 6.2, 4.4, 30);
        scene.idle(70);

        // The box x 4..6, y 1..3, z 5..6 minus the bearing leaves 17 blocks: the ring around the
        // bearing plus the row behind it, all moving as one section.
        Selection movingNozzle = util.select().fromTo(4, 1, 5, 6, 3, 6)
                .substract(util.select().position(vectorBearing));
        ElementLink<WorldSectionElement> nozzleSection =
                scene.world().showIndependentSection(movingNozzle, Direction.DOWN);
        // The pivot is the bearing's centre, 5.5,2.5,5.5, so rotations swing the ring around it;
        // the same point is handed to every vector airflow instruction.
        Vec3 rotationCenter = util.vector().centerOf(vectorBearing);
        scene.world().configureCenterOfRotation(nozzleSection, rotationCenter);
        scene.idle(12);
        scene.overlay().showOutlineWithText(movingNozzle, 100)
                .attachKeyFrame()
                .colored(PonderPalette.OUTPUT)
                .placeNearTarget()
                .text("The Exhaust Nozzle and its three copycat variants can form the tilting ring, and exhaust particles follow it.");

        // Casing and nozzle complete with the afterburner off, reused for all four normal-power
        // sweeps.
        EngineFanBlockEntity.ParticleProfile normalProfile =
                EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(true, true, false, 15);
        // Sweep 1: rotateSection adds 25 degrees about X over 25 ticks, while the airflow's X
        // angle runs from 0 to 25 with Y at 0. Sweep 2 removes that X tilt and adds 25 about Y, so
        // the airflow moves from X 25, Y 0 to X 0, Y 25. Sweep 3 returns Y to 0, leaving the ring
        // straight.
        scene.world().rotateSection(nozzleSection, 25, 0, 0, 25);
        scene.addInstruction(new VectorEngineAirFlowInstruction(rotationCenter, 1, 0, 25, 0, 0, 25, normalProfile));
        scene.idle(25);
        scene.world().rotateSection(nozzleSection, -25, 25, 0, 25);
        scene.addInstruction(new VectorEngineAirFlowInstruction(rotationCenter, 1, 25, 0, 0, 25, 25, normalProfile));
        scene.idle(25);
        scene.world().rotateSection(nozzleSection, 0, -25, 0, 25);
        scene.addInstruction(new VectorEngineAirFlowInstruction(rotationCenter, 1, 0, 0, 25, 0, 25, normalProfile));
        scene.idle(25);
        // Straight-back stream for 90 ticks with both angles 0. With a nozzle length of 1, the
        // origin is 5.5,2.5,6.5, the centre of 5,2,6 used by the other scenes.
        scene.addInstruction(new VectorEngineAirFlowInstruction(rotationCenter, 1, 0, 0, 0, 0, 90, normalProfile));
        showThrustBird(scene, util, 6.2, 6.6, 30);
        scene.idle(55);

        scene.effects().createRedstoneParticles(vectorBearing, 16747042, 16);
        scene.overlay().showText(80)
                .attachKeyFrame()
                .text("Afterburning produces enormous thrust and consumes fuel faster while the exhaust follows the tilted nozzle.")
                .pointAt(util.vector().centerOf(4, 2, 6));
        // All three flags true for the afterburning sweep and hold below.
        EngineFanBlockEntity.ParticleProfile afterburningProfile =
                EngineFanBlockEntity.getAfterburningTurbofanParticleProfile(true, true, true, 15);
        // Afterburning tilt: a -25 X rotation with a matching 0 to -25 airflow sweep.
        scene.world().rotateSection(nozzleSection, -25, 0, 0, 25);
        scene.addInstruction(new VectorEngineAirFlowInstruction(rotationCenter, 1, 0, -25, 0, 0, 25, afterburningProfile));
        scene.idle(25);
        // Holds X at -25 for 100 ticks so the afterburning stream stays aligned with the ring,
        // which remains tilted.
        scene.addInstruction(new VectorEngineAirFlowInstruction(rotationCenter, 1, -25, -25, 0, 0, 100, afterburningProfile));
        showThrustBird(scene, util, 6.2, 9.0, 20);
        scene.idle(75);

        // fromTo(fan, vectorBearing) covers z 1..5; the ring section is not part of the kinetic
        // line.
        scene.world().setKineticSpeed(util.select().fromTo(fan, vectorBearing), 0);
        scene.world().setKineticSpeed(util.select().position(pump), 0);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), 0);

        // The ring section is left at its -25 X tilt; only speeds and combustor strength are
        // reset.
        scene.world().modifyBlockEntity(combustor, EngineCombustorBlockEntity.class,
                EngineCombustorBlockEntity::resetRedstoneStrength);
        scene.markAsFinished();
    }

    /**
     * Queues the gearbox demonstration used by all engine scenes. It shows a control hint with the
     * gearbox item on the combustor, places and reveals a gearbox facing east at the given
     * position, and outlines the 3x3x3 cube centred on the combustor. It then hides the gearbox
     * and restores the schematic's block there, using 105 ticks of scene time.
     */
    private static void showEngineGearboxBinding(
            CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos combustor, BlockPos engineGearbox
    ) {
        scene.overlay().showControls(util.vector().topOf(combustor), Pointing.DOWN, 55)
                .rightClick()
                .withItem(ModBlocks.ENGINE_GEARBOX.asStack());
        scene.world().setBlock(engineGearbox, ModBlocks.ENGINE_GEARBOX.getDefaultState()
                .setValue(EngineGearboxBlock.FACING, Direction.EAST), false);
        scene.world().showSection(util.select().position(engineGearbox), Direction.DOWN);
        scene.idle(10);

        // offset(-1,-1,-1) to offset(1,1,1) spans 27 blocks. With the combustor at 5,2,3 that is x
        // 4..6, y 1..3, z 2..4, which contains the gearbox at 4,2,2.
        scene.overlay().showOutlineWithText(
                        util.select().fromTo(combustor.offset(-1, -1, -1), combustor.offset(1, 1, 1)), 65
                )
                .attachKeyFrame()
                .colored(PonderPalette.INPUT)
                .placeNearTarget()
                .text("Bind an Engine Gearbox to the Combustor, then place it within the surrounding 3x3x3 area. It outputs kinetic stress capacity while the Combustor is started.");
        scene.idle(75);

        // Hides the gearbox first and waits 20 ticks for the exit, then restoreBlocks resets the
        // position to the schematic's block, so later steps start from the schematic layout.
        scene.world().hideSection(util.select().position(engineGearbox), Direction.UP);
        scene.idle(20);
        scene.world().restoreBlocks(util.select().position(engineGearbox));
    }

    /**
     * Queues the engine start. It adds 200 units of kerosene through the combustor's block fluid
     * capability when one exists, and sets the combustor's pulse step and redstone strength to 15.
     * It then spins the core from fan to engineRear, the pump and the drive train at speed, and
     * marks the combustor with particles. Nothing here waits, so callers add their own idle after
     * it.
     */
    private static void runEngine(
            CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos fan, BlockPos engineRear,
            BlockPos combustor, BlockPos pump, int speed
    ) {
        // The fluid handler is looked up at the combustor's level and position with a null side; a
        // null handler skips the fill, but the strength settings still apply.
        scene.world().modifyBlockEntity(combustor, EngineCombustorBlockEntity.class, be -> {
            IFluidHandler handler = be.getLevel().getCapability(
                    Capabilities.FluidHandler.BLOCK, be.getBlockPos(), null);
            if (handler != null)
                handler.fill(new FluidStack(ModFluids.AVIATION_KEROSENE.get(), 200), IFluidHandler.FluidAction.EXECUTE);
            be.setPulseStep(15);
            be.setRedstoneStrength(15);
        });
        // Callers pass 64, so the core and the fuel system all end up at the same speed, up from
        // the 32 used during the fuel setup.
        scene.world().setKineticSpeed(util.select().fromTo(fan, engineRear), speed);
        // The pump at y 2 sits outside the drive-train box below it, so it is set separately, as
        // in the fuel setup.
        scene.world().setKineticSpeed(util.select().position(pump), speed);
        scene.world().setKineticSpeed(util.select().fromTo(0, 0, 2, 3, 1, 4), speed);
        scene.effects().createRedstoneParticles(combustor, 3385599, 16);
    }

    /**
     * Flies a flapping parrot from 5.3,3.2,z as a thrust marker. The call blocks the scene for 2 +
     * duration ticks. A negative distance, -4.0 in the reverser scenes, sends the parrot toward
     * -z, the intake.
     */
    private static void showThrustBird(
            CreateSceneBuilder scene, SceneBuildingUtil util,
            double z, double distance, int duration
    ) {
        ElementLink<ParrotElement> bird = scene.special().createBirb(
                util.vector().of(5.3, 3.2, z), ParrotPose.FlappyPose::new);
        scene.idle(2);
        // Rotates by 20, 180 and -25 degrees about X, Y and Z over 10 ticks, overlapping the start
        // of the move.
        scene.special().rotateParrot(bird, 20, 180, -25, 10);
        // Moves 0.75 up and distance along z over duration ticks; the idle below lets the move
        // finish before the parrot is hidden.
        scene.special().moveParrot(bird, util.vector().of(0, 0.75, distance), duration);
        scene.idle(duration);
        scene.special().hideElement(bird, Direction.SOUTH);
    }

    /**
     * Non-blocking instruction that, on each tick of its lifetime, sprays exhaust particles from
     * the centre of origin along an axis-aligned direction, shaped by the profile.
     */
    private static class EngineAirFlowInstruction extends TickingInstruction {
        private final BlockPos origin;
        private final Direction direction;
        private final EngineFanBlockEntity.ParticleProfile profile;

        private EngineAirFlowInstruction(BlockPos origin, Direction direction, int ticks,
                                         EngineFanBlockEntity.ParticleProfile profile) {
            // false makes the instruction non-blocking, so the storyboards control pacing with
            // their own idle calls while the stream runs for ticks ticks.
            super(false, ticks);
            this.origin = origin;
            this.direction = direction;
            this.profile = profile;
        }

        @Override
        public void tick(PonderScene scene) {
            // Calls super first so the remaining-tick countdown advances every tick, including
            // ticks that emit nothing.
            super.tick(scene);
            // Stochastic rounding: the integer part always spawns, and the fraction is the chance
            // of one more. baseAmount 2.3 gives 2 particles, plus a third 30% of the time,
            // averaging 2.3 per tick. A negative amount truncates toward zero, and its negative
            // fraction never beats the random draw.
            int particleCount = (int) profile.baseAmount()
                    + (scene.getWorld().random.nextDouble() < profile.baseAmount() - (int) profile.baseAmount() ? 1 : 0);
            // Covers zero and negative amounts; the basis and loop are skipped.
            if (particleCount <= 0)
                return;

            Vec3 center = Vec3.atCenterOf(origin);
            // Unit vector of the direction; SOUTH gives 0,0,1.
            Vec3 axial = Vec3.atLowerCornerOf(direction.getNormal()).normalize();
            // basisA must be perpendicular to the axis: X for UP or DOWN, Y for any horizontal
            // direction. For SOUTH, basisB = 0,0,1 cross 0,1,0 = -1,0,0, so basisA and basisB span
            // the plane across the beam.
            Vec3 basisA = direction.getAxis() == Direction.Axis.Y ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 basisB = axial.cross(basisA).normalize();
            // 3.2 is scaled by the profile's speed multiplier; a multiplier of 1 starts particles
            // at 3.2 along the axis.
            double speed = 3.2 * profile.speedMultiplier();

            for (int i = 0; i < particleCount; i++) {
                // Stratified placement: particle i lands in its own slice [i/n, (i+1)/n) of the
                // beam, so with 4 particles one falls in each quarter.
                double beamFraction = (i + scene.getWorld().random.nextDouble()) / particleCount;
                // The same radiusRatio is passed to createData below, so the data built for a
                // particle receives the ratio that set its radius.
                double radiusRatio = profile.radiusRatio(scene.getWorld().random, beamFraction);
                // The profile's radius at this beam position caps the spread, and radiusRatio
                // scales it.
                double r = radiusRatio * profile.radiusAt(beamFraction);
                double angle = Math.PI * 2 * scene.getWorld().random.nextDouble();
                // Polar offset in the cross plane: radius r at a uniform random angle.
                Vec3 radial = basisA.scale(Math.cos(angle) * r).add(basisB.scale(Math.sin(angle) * r));
                // Distance along the axis grows with beamFraction up to the profile's beam length.
                double beamOffset = profile.beamLength() * beamFraction;
                Vec3 particlePos = center.add(radial).add(axial.scale(beamOffset));
                // Tangential unit vector (-sin, cos) at the same angle, perpendicular to radial.
                // It is scaled by the profile's swirl, times a random 0.35..1.0, times a factor
                // growing from 1.0 at the start of the beam to 1.35 at its end.
                Vec3 swirl = basisA.scale(-Math.sin(angle)).add(basisB.scale(Math.cos(angle)))
                        .scale(profile.swirl() * (0.35 + scene.getWorld().random.nextDouble() * 0.65)
                                * (1.0 + beamFraction * 0.35));
                // Axial speed falls linearly by 18% along the beam, e.g. 3.2 at fraction 0 and
                // 2.624 at fraction 1 for a multiplier of 1, plus the swirl.
                Vec3 velocity = axial.scale(speed * (1.0 - beamFraction * 0.18)).add(swirl);

                // Adds the particle to the scene world with the profile-built data, the computed
                // position and the velocity.
                scene.getWorld().addParticle(
                        profile.createData(scene.getWorld().random, radiusRatio, beamFraction),
                        particlePos.x, particlePos.y, particlePos.z,
                        velocity.x, velocity.y, velocity.z
                );
            }
        }
    }

    /**
     * Non-blocking airflow for the vectoring nozzle, whose direction is interpolated each tick
     * between a start and an end tilt about X and Y. The emission point is nozzleLength along the
     * current direction from rotationCenter, so the stream stays attached to a ring rotating about
     * that centre.
     */
    private static class VectorEngineAirFlowInstruction extends TickingInstruction {
        private final Vec3 rotationCenter;
        /**
         * Distance from rotationCenter to the emission point along the tilted axis; the storyboard
         * passes 1.
         */
        private final double nozzleLength;
        private final double startXAngle;
        private final double endXAngle;
        private final double startYAngle;
        private final double endYAngle;
        private final EngineFanBlockEntity.ParticleProfile profile;

        private VectorEngineAirFlowInstruction(Vec3 rotationCenter, double nozzleLength, double startXAngle,
                                               double endXAngle, double startYAngle, double endYAngle, int ticks,
                                               EngineFanBlockEntity.ParticleProfile profile) {
            // Non-blocking like the fixed airflow, lasting ticks ticks.
            super(false, ticks);
            this.rotationCenter = rotationCenter;
            this.nozzleLength = nozzleLength;
            this.startXAngle = startXAngle;
            this.endXAngle = endXAngle;
            this.startYAngle = startYAngle;
            this.endYAngle = endYAngle;
            this.profile = profile;
        }

        @Override
        public void tick(PonderScene scene) {
            // Progress is read before super.tick counts remainingTicks down from totalTicks. The
            // first tick therefore gives (T - T)/(T - 1) = 0 and the last, with one tick
            // remaining, gives 1; for T = 25, tick k yields k/24. For T of 0 or 1 the division is
            // avoided and progress is fixed at 1, the end angles.
            double progress = totalTicks <= 1 ? 1 : (double) (totalTicks - remainingTicks) / (totalTicks - 1);
            super.tick(scene);
            // Linear interpolation of each angle; for start 0, end 25 at progress 0.5 the angle is
            // 12.5.
            double xAngle = startXAngle + (endXAngle - startXAngle) * progress;
            double yAngle = startYAngle + (endYAngle - startYAngle) * progress;
            // Angles are degrees fed to VecHelper.rotate. The vector 0,0,1 is tilted about X
            // first, then about Y, and normalised; X 0 and Y 0 keep it at 0,0,1.
            Vec3 direction = VecHelper.rotate(new Vec3(0, 0, 1), xAngle, Direction.Axis.X);
            direction = VecHelper.rotate(direction, yAngle, Direction.Axis.Y)
                    .normalize();
            // With rotationCenter 5.5,2.5,5.5 and length 1, a straight beam starts at 5.5,2.5,6.5.
            Vec3 origin = rotationCenter.add(direction.scale(nozzleLength));
            // Spawning goes through the shared static routine, so this class only handles the
            // direction and origin.
            spawnAirFlowParticles(scene, origin, direction, profile);
        }

        /**
         * Same particle model as EngineAirFlowInstruction.tick, except the origin is any point and
         * the axis any unit vector, so the cross-plane basis is built from cross products rather
         * than picked from fixed axes.
         */
        private static void spawnAirFlowParticles(PonderScene scene, Vec3 origin, Vec3 axial,
                                                  EngineFanBlockEntity.ParticleProfile profile) {
            int particleCount = (int) profile.baseAmount()
                    + (scene.getWorld().random.nextDouble() < profile.baseAmount() - (int) profile.baseAmount() ? 1 : 0);
            // Zero or negative counts return before any vector work.
            if (particleCount <= 0)
                return;

            // Y works as the helper vector unless the axis is within about 26 degrees of vertical
            // (|y| of 0.9 or more), where X is used so the cross product does not collapse.
            Vec3 basisA = Math.abs(axial.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 basisB = axial.cross(basisA).normalize();
            // Recomputes basisA from basisB and the axis, because the starting Y vector is not
            // perpendicular to a tilted axis. Afterwards both basis vectors are unit length and
            // perpendicular to the axis and to each other. Example: an axis tilted 25 degrees
            // about X has a y component, so the raw 0,1,0 would lean partly along the beam.
            basisA = basisB.cross(axial).normalize();
            double speed = 3.2 * profile.speedMultiplier();

            for (int i = 0; i < particleCount; i++) {
                // Stratified beam positions, one slice per particle, as in the fixed version.
                double beamFraction = (i + scene.getWorld().random.nextDouble()) / particleCount;
                double radiusRatio = profile.radiusRatio(scene.getWorld().random, beamFraction);
                double radius = radiusRatio * profile.radiusAt(beamFraction);
                double angle = Math.PI * 2 * scene.getWorld().random.nextDouble();
                Vec3 radial = basisA.scale(Math.cos(angle) * radius)
                        .add(basisB.scale(Math.sin(angle) * radius));
                // Positions start from the exact origin point rather than a block centre.
                Vec3 particlePos = origin.add(radial).add(axial.scale(profile.beamLength() * beamFraction));
                Vec3 swirl = basisA.scale(-Math.sin(angle)).add(basisB.scale(Math.cos(angle)))
                        .scale(profile.swirl() * (0.35 + scene.getWorld().random.nextDouble() * 0.65)
                                * (1.0 + beamFraction * 0.35));
                // Same 18% axial slowdown and swirl as the fixed version, now along the tilted
                // axis.
                Vec3 velocity = axial.scale(speed * (1.0 - beamFraction * 0.18)).add(swirl);

                scene.getWorld().addParticle(
                        profile.createData(scene.getWorld().random, radiusRatio, beamFraction),
                        particlePos.x, particlePos.y, particlePos.z,
                        velocity.x, velocity.y, velocity.z
                );
            }
        }
    }
}
