/*
 * Checks the engine structure that the fan block entity caches for a straight engine laid from a
 * fixed fan position toward the south. The tests cover which engine type the intake, tail and a
 * bound gearbox give, which misplaced or misturned parts leave no engine, and when casing and
 * nozzle rings count as complete. They also check that block updates reach the cache at once. Each
 * case gets a fresh level from AeroTestWorld and is laid out with build and ring. The last two
 * tests assemble the engine into a Sable sub-level to check realignment, and start a combustor
 * from a loaded tag to check that rotation stays on the engine line.
 */
package com.torsavik.aeroengineering.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.block.EngineCasingBlock;
import com.torsavik.aeroengineering.content.block.PropellerPitchControllerBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineStructure.EngineType;
import com.torsavik.aeroengineering.content.engine.EngineStructure.Result;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModFluids;
import com.tterrag.registrate.util.entry.BlockEntry;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

class EngineStructureTest {
    /**
     * The intake always sits here. Every other part position is a number of steps south of it, so
     * each test except the assembly one reads the structure from this block entity.
     */
    private static final BlockPos FAN = new BlockPos(0, 64, 0);
    /**
     * The result a broken or missing engine gives: all three flags false and type NONE. Comparing
     * whole records checks every field at once.
     */
    private static final Result NO_ENGINE = new Result(false, false, false, EngineType.NONE);
    /**
     * The x/y offsets of the eight blocks around a core block, in the plane across the z axis:
     * four edges first, then four corners. The copycat loop relies on this order, since it picks a
     * shape by index modulo 3 (0,1,2,0,1,2,0,1).
     */
    private static final int[][] RING = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}};

    /**
     * Gives the block `rear` steps south of the fan, so at(0) is the fan itself and at(2) is (0,
     * 64, 2).
     */
    private static BlockPos at(int rear) {
        return FAN.relative(Direction.SOUTH, rear);
    }

    /**
     * Relies on the block having the FACING property; Minecraft's setValue throws for a property
     * the state lacks.
     */
    private static BlockState facing(BlockEntry<?> block, Direction facing) {
        return block.getDefaultState().setValue(BlockStateProperties.FACING, facing);
    }

    // An engine along z, intake at FAN facing north (a propeller with its pitch controller behind); returns the tail.
    private static BlockPos build(ServerLevel level, BlockEntry<?> intake, BlockEntry<?> tail) {
        // The intake faces north, so the engine's front is north and its parts run south along +z.
        level.setBlockAndUpdate(FAN, facing(intake, Direction.NORTH));
        // d counts the steps behind the fan. Each ++d places the next part one block further
        // south, so the parts stay contiguous whichever intake is used.
        int d = 0;
        // Only a propeller gets a pitch controller, on the Z axis directly behind it. This pushes
        // the core back one block: the tail lands at at(5) instead of at(4).
        if (intake == ModBlocks.ENGINE_PROPELLER) {
            level.setBlockAndUpdate(at(++d), ModBlocks.PROPELLER_PITCH_CONTROLLER.getDefaultState()
                    .setValue(PropellerPitchControllerBlock.AXIS, Direction.Axis.Z));
        }
        // The compressor and turbine face south (rear) and the combustor faces north (front); the
        // out-of-line test flips one of these orientations to break the engine.
        level.setBlockAndUpdate(at(++d), facing(ModBlocks.ENGINE_COMPRESSOR, Direction.SOUTH));
        level.setBlockAndUpdate(at(++d), facing(ModBlocks.ENGINE_COMBUSTOR, Direction.NORTH));
        level.setBlockAndUpdate(at(++d), facing(ModBlocks.ENGINE_TURBINE, Direction.SOUTH));
        level.setBlockAndUpdate(at(++d), facing(tail, Direction.SOUTH));
        // d now equals the tail's offset, so callers can place rings or nozzles relative to the
        // tail without knowing which intake was used.
        return at(d);
    }

    /**
     * Every ring block keeps the center's z, so this helper only suits engines along z, as build
     * lays them.
     */
    private static void ring(ServerLevel level, BlockPos center, BlockState state) {
        for (int[] slot : RING) {
            level.setBlockAndUpdate(center.offset(slot[0], slot[1], 0), state);
        }
    }

    /**
     * Casts whatever block entity sits at `fan`, so it throws if no fan block entity is there. The
     * tests read the cached result straight after placing blocks and count on block updates to
     * have refreshed it.
     */
    private static Result structure(ServerLevel level, BlockPos fan) {
        return ((EngineFanBlockEntity) level.getBlockEntity(fan)).getCachedStructure();
    }

    // The intake and the tail name the engine type; a bound shaft-power gearbox outranks them; the goggles read it out.
    @Test
    void engineTypeFollowsIntakeTailAndBoundGearbox() {
        // Each row holds an intake, a tail and the type they should give. No rings are placed, so
        // every expected result has the casing and nozzle flags false.
        Object[][] cases = {
                {ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE, EngineType.TURBOFAN},
                {ModBlocks.LARGE_ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE, EngineType.HIGH_BYPASS_TURBOFAN},
                {ModBlocks.ENGINE_PROPELLER, ModBlocks.ENGINE_EXHAUST_CONE, EngineType.TURBOPROP},
                {ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_AFTERBURNER, EngineType.AFTERBURNING_TURBOFAN},
                {ModBlocks.ENGINE_FAN, ModBlocks.AIRFLOW_ENGINE_AFTERBURNER, EngineType.VARIABLE_AIRFLOW_AFTERBURNING_TURBOFAN},
                {ModBlocks.ENGINE_FAN, ModBlocks.VECTOR_BEARING, EngineType.VECTORING_TURBOFAN}};
        for (Object[] c : cases) {
            ServerLevel level = AeroTestWorld.newLevel();
            build(level, (BlockEntry<?>) c[0], (BlockEntry<?>) c[1]);
            // The message names the intake and tail, so a failing row can be told apart from the
            // others.
            assertEquals(new Result(true, false, false, (EngineType) c[2]), structure(level, FAN), c[0] + " " + c[1]);
        }
        // Each gearbox kind gets a fresh engine with an afterburner tail, which alone would give
        // AFTERBURNING_TURBOFAN; the assertions show that the bound gearbox overrides that type.
        for (BlockEntry<?> gearbox : List.of(ModBlocks.GAS_TURBINE_GEARBOX, ModBlocks.TURBOSHAFT_GEARBOX)) {
            ServerLevel level = AeroTestWorld.newLevel();
            build(level, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_AFTERBURNER);
            // The gearbox goes at (-1, 63, 2), the lower west corner block of the combustor's
            // ring, facing east.
            level.setBlockAndUpdate(at(2).offset(-1, -1, 0), facing(gearbox, Direction.EAST));
            // One tick passes before the type is read, unlike in the plain cases above.
            AeroTestWorld.tick(level, 1);
            // Maps each gearbox to the type it should give: the gas turbine gearbox to
            // GAS_TURBINE, the other to TURBOSHAFT.
            EngineType type = gearbox == ModBlocks.GAS_TURBINE_GEARBOX ? EngineType.GAS_TURBINE : EngineType.TURBOSHAFT;
            assertEquals(type, structure(level, FAN).engineType());
            List<Component> tooltip = new ArrayList<>();
            ((EngineFanBlockEntity) level.getBlockEntity(FAN)).addToGoggleTooltip(tooltip, false);
            // The expected line is built from the raw translation keys, with the value key formed
            // from the lowercased enum name; for example, TURBOSHAFT reads "...value.turboshaft".
            assertTrue(tooltip.stream().anyMatch(line -> line.getString().equals(
                    " tooltip.aeroengineering.label.engine_type: tooltip.aeroengineering.value." + type.name().toLowerCase())));
        }
    }

    // A part facing the wrong way, a missing or crosswise pitch controller, or a part out of line: no engine.
    @Test
    void partsOutOfLineMakeNoEngine() {
        // Each change is read straight after it is made, without a tick, so these checks also
        // depend on the cache refreshing on block updates.
        ServerLevel level = AeroTestWorld.newLevel();
        build(level, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        // Turning the combustor south, the way its neighbours face, breaks the engine.
        level.setBlockAndUpdate(at(2), facing(ModBlocks.ENGINE_COMBUSTOR, Direction.SOUTH));
        assertEquals(NO_ENGINE, structure(level, FAN));
        // Restores the combustor so the next failure comes from the tail alone, which is now
        // turned to face north.
        level.setBlockAndUpdate(at(2), facing(ModBlocks.ENGINE_COMBUSTOR, Direction.NORTH));
        level.setBlockAndUpdate(at(4), facing(ModBlocks.ENGINE_EXHAUST_CONE, Direction.NORTH));
        assertEquals(NO_ENGINE, structure(level, FAN));

        level = AeroTestWorld.newLevel();
        build(level, ModBlocks.ENGINE_PROPELLER, ModBlocks.ENGINE_EXHAUST_CONE);
        // The default pitch controller state replaces the one set on the Z axis; the propeller
        // engine is otherwise unchanged.
        level.setBlockAndUpdate(at(1), ModBlocks.PROPELLER_PITCH_CONTROLLER.getDefaultState());
        assertEquals(NO_ENGINE, structure(level, FAN));
        level = AeroTestWorld.newLevel();
        build(level, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        // Swapping the fan for a propeller leaves the compressor directly behind it, with no pitch
        // controller between.
        level.setBlockAndUpdate(FAN, facing(ModBlocks.ENGINE_PROPELLER, Direction.NORTH));
        assertEquals(NO_ENGINE, structure(level, FAN));
    }

    // A small fan needs its own casing ring; a large fan or a propeller is cased from the compressor on.
    // Copycat casings of every shape and engine-encased shafts count as casing.
    @Test
    void casingRingsStartAtTheFanOrAtTheCompressor() {
        // The same casing state is used for every intake; only where the rings start decides the
        // outcome.
        BlockState casing = ModBlocks.ENGINE_CASING.getDefaultState();
        for (BlockEntry<?> intake : List.of(ModBlocks.ENGINE_FAN, ModBlocks.LARGE_ENGINE_FAN, ModBlocks.ENGINE_PROPELLER)) {
            ServerLevel level = AeroTestWorld.newLevel();
            BlockPos tail = build(level, intake, ModBlocks.ENGINE_EXHAUST_CONE);
            // Walks the three core blocks just ahead of the tail: at(1) to at(3) for a fan, and
            // at(2) to at(4) for a propeller, which are compressor, combustor and turbine in both
            // cases. The intake and tail get no ring.
            for (BlockPos center = tail.relative(Direction.NORTH, 3); !center.equals(tail); center = center.relative(Direction.SOUTH)) {
                ring(level, center, casing);
            }
            // Only the small fan fails here, because its own ring is still missing.
            assertEquals(intake != ModBlocks.ENGINE_FAN, structure(level, FAN).casingComplete(), intake.toString());
            if (intake == ModBlocks.ENGINE_FAN) {
                List<BlockEntry<?>> copycats = List.of(ModBlocks.COPYCAT_ENGINE_CASING, ModBlocks.COPYCAT_ENGINE_CASING_STAIRS, ModBlocks.COPYCAT_ENGINE_CASING_SLAB);
                // Fills the fan's ring with the three copycat shapes in turn, so every shape
                // appears at least twice.
                for (int i = 0; i < RING.length; i++) {
                    level.setBlockAndUpdate(FAN.offset(RING[i][0], RING[i][1], 0), copycats.get(i % 3).getDefaultState());
                }
                // Replaces the compressor's upper east ring block with an engine-encased shaft;
                // the assertion that follows shows it still counts as casing.
                level.setBlockAndUpdate(at(1).offset(1, 1, 0), ModBlocks.ENGINE_ENCASED_SHAFT.getDefaultState());
                assertTrue(structure(level, FAN).casingComplete());
                // One stone block at the turbine's lower west corner is enough to make the casing
                // incomplete.
                level.setBlockAndUpdate(at(3).offset(-1, -1, 0), Blocks.STONE.defaultBlockState());
                assertFalse(structure(level, FAN).casingComplete());
            }
        }
    }

    // Nozzle rings (copycat nozzles count) round a cone or an idle vector bearing; an airflow afterburner needs its airflow nozzle behind.
    @Test
    void nozzleCompletionDependsOnTheTail() {
        BlockState nozzle = ModBlocks.ENGINE_EXHAUST_NOZZLE.getDefaultState();
        for (BlockEntry<?> tail : List.of(ModBlocks.ENGINE_EXHAUST_CONE, ModBlocks.VECTOR_BEARING, ModBlocks.AIRFLOW_ENGINE_AFTERBURNER)) {
            ServerLevel level = AeroTestWorld.newLevel();
            BlockPos tailPos = build(level, ModBlocks.ENGINE_FAN, tail);
            // Rings the tail block itself with nozzles, then swaps one corner for a copycat
            // nozzle.
            ring(level, tailPos, nozzle);
            level.setBlockAndUpdate(tailPos.offset(1, 1, 0), ModBlocks.COPYCAT_ENGINE_NOZZLE.getDefaultState());
            // The ring completes the nozzle for the cone and the vector bearing but not for the
            // airflow afterburner, which has no airflow nozzle behind it yet.
            assertEquals(tail != ModBlocks.AIRFLOW_ENGINE_AFTERBURNER, structure(level, FAN).nozzleComplete(), tail.toString());
        }
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos tail = build(level, ModBlocks.ENGINE_FAN, ModBlocks.AIRFLOW_ENGINE_AFTERBURNER);
        // An airflow nozzle behind the afterburner facing north, back toward the engine, still
        // leaves the nozzle incomplete.
        level.setBlockAndUpdate(tail.relative(Direction.SOUTH), facing(ModBlocks.AIRFLOW_NOZZLE, Direction.NORTH));
        assertFalse(structure(level, FAN).nozzleComplete());
        level.setBlockAndUpdate(tail.relative(Direction.SOUTH), facing(ModBlocks.AIRFLOW_NOZZLE, Direction.SOUTH));
        // Facing south, the same nozzle completes the engine with no ring at all; casing stays
        // false because there are no casing rings.
        assertEquals(new Result(true, false, true, EngineType.VARIABLE_AIRFLOW_AFTERBURNING_TURBOFAN), structure(level, FAN));
    }

    // The fan caches its structure for a second; changes in a ring or on the line reach it at once through the block events.
    @Test
    void blockChangesAlongTheEngineRefreshTheFanAtOnce() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos tail = build(level, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        ring(level, tail, ModBlocks.ENGINE_EXHAUST_NOZZLE.getDefaultState());
        assertEquals(new Result(true, false, true, EngineType.TURBOFAN), structure(level, FAN));
        // Removing a single ring corner is seen on the very next read, even though the cache would
        // otherwise hold for a second.
        level.setBlockAndUpdate(tail.offset(1, 1, 0), Blocks.AIR.defaultBlockState());
        assertFalse(structure(level, FAN).nozzleComplete());
        // Swapping the tail block on the line changes the type just as immediately.
        level.setBlockAndUpdate(tail, facing(ModBlocks.ENGINE_AFTERBURNER, Direction.SOUTH));
        assertEquals(EngineType.AFTERBURNING_TURBOFAN, structure(level, FAN).engineType());
    }

    // Assembled into a Sable sub-level, the fan realigns the parts behind it and their casing rings on the next tick.
    @Test
    void assemblyRealignsTheEngineFromItsFan() {
        ServerLevel level = AeroTestWorld.newLevel();
        BlockPos tail = build(level, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        // Turning the compressor north makes the engine fail to match before assembly.
        level.setBlockAndUpdate(at(1), facing(ModBlocks.ENGINE_COMPRESSOR, Direction.NORTH));
        // A single casing ring around the combustor; the assertions check that this ring is
        // realigned along with the core.
        ring(level, at(2), ModBlocks.ENGINE_CASING.getDefaultState());
        assertEquals(NO_ENGINE, structure(level, FAN));
        List<BlockPos> blocks = new ArrayList<>();
        // Collects the 3 x 3 x 5 box from the fan's lower west corner to the tail's upper east
        // corner, 45 positions. immutable() is needed because betweenClosed reuses one mutable
        // position.
        BlockPos.betweenClosed(FAN.offset(-1, -1, 0), tail.offset(1, 1, 0)).forEach(pos -> blocks.add(pos.immutable()));
        // The bounding box spans the same range: x -1..1, y 63..65, z 0..4.
        ServerSubLevel subLevel = SubLevelAssemblyHelper.assembleBlocks(level, FAN, blocks, new BoundingBox3i(-1, 63, 0, 1, 65, 4));
        // Finds the fan's new position in the plot from its center at the fan's own y; FAN was
        // passed to the assembly as its origin.
        BlockPos fan = subLevel.getPlot().getCenter(FAN.getY());
        // Right after assembly, the compressor behind the fan still does not face south.
        assertNotEquals(Direction.SOUTH, level.getBlockState(fan.relative(Direction.SOUTH)).getValue(BlockStateProperties.FACING));
        AeroTestWorld.tick(level, 1);
        // One tick later it does, as the existing test comment describes.
        assertEquals(Direction.SOUTH, level.getBlockState(fan.relative(Direction.SOUTH)).getValue(BlockStateProperties.FACING));
        // The lower west block of the combustor's ring, two blocks behind the fan, now carries the
        // NORTH_WEST ring angle.
        assertEquals(EngineCasingBlock.RingAngle.NORTH_WEST,
                level.getBlockState(fan.offset(-1, -1, 2)).getValue(EngineCasingBlock.ANGLE));
        // The realigned engine matches as a turbofan; casing stays false because only one ring was
        // placed.
        assertEquals(new Result(true, false, false, EngineType.TURBOFAN), structure(level, fan));
    }

    // Fuelled and started (as loaded from a save), the turbine drives the fan through the line, but no shaft beside it.
    @Test
    void rotationRunsOnlyAlongTheEngineLine() {
        ServerLevel level = AeroTestWorld.newLevel();
        build(level, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        // Shafts sit directly above the compressor and the combustor. They touch the engine but do
        // not lie on its axis.
        level.setBlockAndUpdate(at(1).above(), AllBlocks.SHAFT.getDefaultState());
        level.setBlockAndUpdate(at(2).above(), AllBlocks.SHAFT.getDefaultState());
        EngineCombustorBlockEntity combustor = (EngineCombustorBlockEntity) level.getBlockEntity(at(2));
        // Fuels the combustor with 200 mB through the block fluid capability, with no side given.
        level.getCapability(Capabilities.FluidHandler.BLOCK, at(2), null)
                .fill(new FluidStack(ModFluids.AVIATION_KEROSENE.get(), 200), IFluidHandler.FluidAction.EXECUTE);
        // Starts the combustor by setting StartModeActive in its saved tag and loading it back,
        // with no redstone involved.
        CompoundTag saved = combustor.saveWithoutMetadata(level.registryAccess());
        saved.putBoolean("StartModeActive", true);
        combustor.loadWithComponents(saved, level.registryAccess());
        // Two ticks let the turbine start and its rotation spread along the line.
        AeroTestWorld.tick(level, 2);
        float speed = ((KineticBlockEntity) level.getBlockEntity(at(3))).getSpeed();
        assertNotEquals(0, speed);
        // The fan turns at exactly the turbine's speed, sign included.
        assertEquals(speed, ((KineticBlockEntity) level.getBlockEntity(FAN)).getSpeed());
        // The neighbouring shafts stay at zero, so rotation does not leak sideways out of the
        // engine.
        assertEquals(0, ((KineticBlockEntity) level.getBlockEntity(at(1).above())).getSpeed());
        assertEquals(0, ((KineticBlockEntity) level.getBlockEntity(at(2).above())).getSpeed());
    }
}
