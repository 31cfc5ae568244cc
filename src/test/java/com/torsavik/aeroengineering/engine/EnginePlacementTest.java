/*
 * Checks how engine parts are placed and assembled on a server test level. The cases cover facing
 * taken from neighbouring parts, casing and nozzle items filling the rings around the core,
 * binding a gearbox item to a combustor, toggling the combustor window with a wrench, and casing
 * that encases shafts and pipes. Engines run south from a fan, laid either directly by build or
 * through item use. Results are read from the fan block entity's cached EngineStructure.Result,
 * which holds three flags, including casingComplete and nozzleComplete, and the engine type.
 */
package com.torsavik.aeroengineering.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.block.EngineCasingBlock;
import com.torsavik.aeroengineering.content.block.EngineCombustorBlock;
import com.torsavik.aeroengineering.content.block.EngineExhaustNozzleBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineFanBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.engine.EngineStructure.EngineType;
import com.torsavik.aeroengineering.content.item.EngineGearboxItem;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

class EnginePlacementTest {
    private static final BlockPos FAN = new BlockPos(0, 64, 0);

    /**
     * Returns the block rear steps south of FAN: at(2) is the combustor and at(4) the tail.
     */
    private static BlockPos at(int rear) {
        return FAN.relative(Direction.SOUTH, rear);
    }

    // An engine along z with its fan at FAN facing north, laid block by block.
    private static void build(ServerLevel level, BlockEntry<?> intake, BlockEntry<?> tail) {
        build(level, FAN, intake, tail);
    }

    private static void build(ServerLevel level, BlockPos fan, BlockEntry<?> intake, BlockEntry<?> tail) {
        // parts and facings pair up by index. The intake and combustor face north; the compressor,
        // turbine and tail face south.
        BlockEntry<?>[] parts = {intake, ModBlocks.ENGINE_COMPRESSOR, ModBlocks.ENGINE_COMBUSTOR, ModBlocks.ENGINE_TURBINE, tail};
        Direction[] facings = {Direction.NORTH, Direction.SOUTH, Direction.NORTH, Direction.SOUTH, Direction.SOUTH};
        for (int i = 0; i < parts.length; i++) {
            level.setBlockAndUpdate(fan.relative(Direction.SOUTH, i), parts[i].getDefaultState().setValue(BlockStateProperties.FACING, facings[i]));
        }
    }

    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face, boolean sneak) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Sneaking is set only for this one use and then cleared, so a sneaking use never carries
        // into the next call.
        player.setShiftKeyDown(sneak);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, pos, face);
        player.setShiftKeyDown(false);
    }

    private static Direction facing(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getValue(BlockStateProperties.FACING);
    }

    private static EngineStructure.Result structure(ServerLevel level) {
        return structure(level, FAN);
    }

    private static EngineStructure.Result structure(ServerLevel level, BlockPos fan) {
        // The cast assumes a fan block entity at fan; the result is its cached structure, not a
        // fresh scan.
        return ((EngineFanBlockEntity) level.getBlockEntity(fan)).getCachedStructure();
    }

    // Sneaking or not, each part takes its engine facing from the part it is placed against (front to back and back to front).
    @Test
    void partsPlacedAgainstAnEnginePartTakeTheEngineFacing() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        level.setBlockAndUpdate(FAN, ModBlocks.ENGINE_FAN.getDefaultState().setValue(BlockStateProperties.FACING, Direction.NORTH));
        // Each part is used on the south face of the part before it, alternating sneaking, and
        // still gets the engine's alternating facings.
        use(player, ModBlocks.ENGINE_COMPRESSOR.asStack(), at(0), Direction.SOUTH, true);
        use(player, ModBlocks.ENGINE_COMBUSTOR.asStack(), at(1), Direction.SOUTH, false);
        use(player, ModBlocks.ENGINE_TURBINE.asStack(), at(2), Direction.SOUTH, true);
        use(player, ModBlocks.ENGINE_EXHAUST_CONE.asStack(), at(3), Direction.SOUTH, true);
        assertEquals(new EngineStructure.Result(true, false, false, EngineType.TURBOFAN), structure(level));

        BlockPos tail = new BlockPos(10, 64, 4);
        // This engine is laid from the back: a vector bearing at the rear, then turbine, combustor
        // and compressor, each placed on the north face of the previous part. The asserted facings
        // match the front-to-back pattern.
        level.setBlockAndUpdate(tail, ModBlocks.VECTOR_BEARING.getDefaultState().setValue(BlockStateProperties.FACING, Direction.SOUTH));
        use(player, ModBlocks.ENGINE_TURBINE.asStack(), tail, Direction.NORTH, false);
        use(player, ModBlocks.ENGINE_COMBUSTOR.asStack(), tail.relative(Direction.NORTH), Direction.NORTH, true);
        use(player, ModBlocks.ENGINE_COMPRESSOR.asStack(), tail.relative(Direction.NORTH, 2), Direction.NORTH, false);
        assertEquals(Direction.SOUTH, facing(level, tail.relative(Direction.NORTH)));
        assertEquals(Direction.NORTH, facing(level, tail.relative(Direction.NORTH, 2)));
        assertEquals(Direction.SOUTH, facing(level, tail.relative(Direction.NORTH, 3)));

        BlockPos turbine = new BlockPos(20, 64, 0);
        // A vertical turbine facing UP passes that facing on to the afterburner and nozzle stacked
        // on top of it.
        level.setBlockAndUpdate(turbine, ModBlocks.ENGINE_TURBINE.getDefaultState().setValue(BlockStateProperties.FACING, Direction.UP));
        use(player, ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.asStack(), turbine, Direction.UP, true);
        use(player, ModBlocks.AIRFLOW_NOZZLE.asStack(), turbine.above(), Direction.UP, true);
        assertEquals(Direction.UP, facing(level, turbine.above()));
        assertEquals(Direction.UP, facing(level, turbine.above(2)));
    }

    // Engine Casing used on the core fills its ring slot by slot, used on a casing it continues along the axis.
    @Test
    void engineCasingUsedOnTheCoreBuildsTheCasingRings() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        build(level, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        ItemStack casing = ModBlocks.ENGINE_CASING.asStack();
        casing.setCount(64);
        // Eight uses on the fan, compressor and turbine fill their rings. The combustor ring at
        // at(2) stays empty, so the casing is not complete yet.
        for (int core : new int[] {0, 1, 3}) {
            for (int i = 0; i < 8; i++) {
                use(player, casing, at(core), Direction.UP, false);
            }
        }
        assertFalse(structure(level).casingComplete());
        for (int[] slot : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}}) {
            // Each use on the south face of a compressor ring block places a casing one block
            // behind it, at the matching slot of the combustor ring.
            use(player, casing, at(1).offset(slot[0], slot[1], 0), Direction.SOUTH, false);
        }
        assertEquals(new EngineStructure.Result(true, true, false, EngineType.TURBOFAN), structure(level));
        // Four rings of 8 use 32 of the 64 casings.
        assertEquals(32, casing.getCount());
        // The casing east of the combustor is angled EAST along the Z axis, and counts as MIDDLE
        // with rings in front and behind.
        BlockState side = level.getBlockState(at(2).relative(Direction.EAST));
        assertEquals(EngineCasingBlock.RingAngle.EAST, side.getValue(EngineCasingBlock.ANGLE));
        assertEquals(Direction.Axis.Z, side.getValue(EngineCasingBlock.AXIS));
        assertEquals(EngineCasingBlock.Segment.MIDDLE, side.getValue(EngineCasingBlock.SEGMENT));
        // The core beside a straight casing broken: its segment falls back to single.
        player.gameMode.destroyBlock(at(2));
        assertEquals(EngineCasingBlock.Segment.SINGLE, level.getBlockState(at(2).relative(Direction.EAST)).getValue(EngineCasingBlock.SEGMENT));
    }

    // Exhaust Nozzle used on the tail rings it; used on a nozzle it adds the next ring behind.
    @Test
    void exhaustNozzleUsedOnTheTailBuildsTheNozzleRing() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        build(level, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_AFTERBURNER);
        ItemStack nozzle = ModBlocks.ENGINE_EXHAUST_NOZZLE.asStack();
        nozzle.setCount(16);
        // Seven uses on the tail's south face fill 7 of its 8 nozzle slots. The eighth completes
        // the ring and makes the engine an afterburning turbofan.
        for (int i = 0; i < 7; i++) {
            use(player, nozzle, at(4), Direction.SOUTH, false);
        }
        assertFalse(structure(level).nozzleComplete());
        use(player, nozzle, at(4), Direction.SOUTH, false);
        assertEquals(new EngineStructure.Result(true, false, true, EngineType.AFTERBURNING_TURBOFAN), structure(level));
        BlockState corner = level.getBlockState(at(4).offset(-1, 1, 0));
        assertEquals(EngineExhaustNozzleBlock.RingAngle.SOUTH_WEST, corner.getValue(EngineExhaustNozzleBlock.ANGLE));
        assertEquals(EngineExhaustNozzleBlock.NozzleType.AFTERBURNER, corner.getValue(EngineExhaustNozzleBlock.NOZZLE_TYPE));
        // The last complete nozzle ring lies at distance 0 from the tail.
        assertEquals(0, EngineStructure.getLastCompleteNozzleRingDistance(level, at(4), Direction.SOUTH));
        // A nozzle used on a ring block adds a block one step behind, at at(5), with the same
        // angle and nozzle type.
        use(player, nozzle, at(4).offset(-1, 1, 0), Direction.SOUTH, false);
        BlockState behind = level.getBlockState(at(5).offset(-1, 1, 0));
        assertEquals(EngineExhaustNozzleBlock.RingAngle.SOUTH_WEST, behind.getValue(EngineExhaustNozzleBlock.ANGLE));
        assertEquals(EngineExhaustNozzleBlock.NozzleType.AFTERBURNER, behind.getValue(EngineExhaustNozzleBlock.NOZZLE_TYPE));
        // 16 - 8 ring blocks - 1 block behind = 7 left.
        assertEquals(7, nozzle.getCount());
    }

    // The gearbox item used on a combustor is bound to it; placed between two engines it drives the bound one.
    @Test
    void gearboxBoundToACombustorMakesThatEngineAGasTurbine() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        // Two engines stand two blocks apart along x; the stone is one block up and one east of
        // the first combustor.
        build(level, FAN, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        BlockPos other = FAN.relative(Direction.EAST, 2);
        build(level, other, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        BlockPos combustor = other.relative(Direction.SOUTH, 2);
        level.setBlockAndUpdate(at(2).offset(1, 1, 0), Blocks.STONE.defaultBlockState());
        ItemStack gearbox = ModBlocks.GAS_TURBINE_GEARBOX.asStack();
        // Used on the second combustor, the gearbox is only bound to it and places nothing above.
        use(player, gearbox, combustor, Direction.UP, false);
        assertEquals(combustor, EngineGearboxItem.getBoundCombustor(gearbox));
        assertTrue(level.getBlockState(combustor.above()).isAir());
        // Used on the stone's bottom face, the gearbox lands between the two combustors. After one
        // tick only the bound engine becomes a gas turbine.
        use(player, gearbox, at(2).offset(1, 1, 0), Direction.DOWN, false);
        AeroTestWorld.tick(level, 1);
        assertEquals(EngineType.GAS_TURBINE, structure(level, other).engineType());
        assertEquals(EngineType.TURBOFAN, structure(level, FAN).engineType());

        ItemStack bound = ModBlocks.ENGINE_GEARBOX.asStack();
        // The first use binds an ENGINE_GEARBOX stack to this combustor; the sneaking use then
        // clears the binding and sends the unbound message.
        use(player, bound, at(2), Direction.UP, false);
        use(player, bound, at(2), Direction.UP, true);
        assertNull(EngineGearboxItem.getBoundCombustor(bound));
        assertEquals("message.aeroengineering.engine_gearbox.unbound", player.messages.getLast().getString());
    }

    @Test
    void wrenchTogglesTheCombustorWindow() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        build(level, ModBlocks.ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        BlockEntity combustor = level.getBlockEntity(at(2));
        // The first wrench use turns WINDOWED off while keeping the north facing and the same
        // block entity instance; the second turns it back on.
        use(player, AllItems.WRENCH.asStack(), at(2), Direction.UP, false);
        assertFalse(level.getBlockState(at(2)).getValue(EngineCombustorBlock.WINDOWED));
        assertEquals(Direction.NORTH, facing(level, at(2)));
        assertSame(combustor, level.getBlockEntity(at(2)));
        use(player, AllItems.WRENCH.asStack(), at(2), Direction.UP, false);
        assertTrue(level.getBlockState(at(2)).getValue(EngineCombustorBlock.WINDOWED));
    }

    // Engine Casing used on a Create shaft or fluid pipe in a ring slot encases it, and the ring counts as cased.
    @Test
    void engineCasingEncasesShaftsAndPipesInTheRing() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        build(level, ModBlocks.LARGE_ENGINE_FAN, ModBlocks.ENGINE_EXHAUST_CONE);
        // A shaft along X above the combustor and a fluid pipe below it occupy two of its ring
        // slots.
        level.setBlockAndUpdate(at(2).above(), AllBlocks.SHAFT.getDefaultState().setValue(BlockStateProperties.AXIS, Direction.Axis.X));
        level.setBlockAndUpdate(at(2).below(), AllBlocks.FLUID_PIPE.getDefaultState());
        ItemStack casing = ModBlocks.ENGINE_CASING.asStack();
        casing.setCount(64);
        for (int core = 1; core < 4; core++) {
            // Only six casings are placed on the combustor, since two of its ring slots are taken.
            // The fan's ring at at(0) is not cased in this test.
            for (int i = core == 2 ? 2 : 0; i < 8; i++) {
                use(player, casing, at(core), Direction.UP, false);
            }
        }
        assertFalse(structure(level).casingComplete());
        // Casing used on the shaft and the pipe replaces them with encased versions, and the shaft
        // keeps its X axis. That completes the casing of this high-bypass turbofan.
        use(player, casing, at(2).above(), Direction.UP, false);
        use(player, casing, at(2).below(), Direction.UP, false);
        BlockState shaft = level.getBlockState(at(2).above());
        assertTrue(shaft.is(ModBlocks.ENGINE_ENCASED_SHAFT.get()));
        assertEquals(Direction.Axis.X, shaft.getValue(BlockStateProperties.AXIS));
        assertTrue(level.getBlockState(at(2).below()).is(ModBlocks.ENGINE_ENCASED_FLUID_PIPE.get()));
        assertEquals(new EngineStructure.Result(true, true, false, EngineType.HIGH_BYPASS_TURBOFAN), structure(level));
    }
}
