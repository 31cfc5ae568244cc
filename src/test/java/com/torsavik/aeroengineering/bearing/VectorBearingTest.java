/*
 * Builds a turbofan along +Z with the vector bearing behind the turbine and an afterburner behind
 * the bearing, then drives it through player clicks, redstone and link signals. The tests check
 * four things. The bearing lifts its nozzle ring and everything behind it into one contraption
 * only while the engine runs. Signals tilt that contraption up to a capped maximum angle, and the
 * bearing relays the afterburner's link signal. Every surrounding block comes back unchanged when
 * the bearing is stopped, moved or broken, or when it loads without its contraption.
 */
package com.torsavik.aeroengineering.bearing;

import static com.torsavik.aeroengineering.AeroTestWorld.newLevel;
import static com.torsavik.aeroengineering.AeroTestWorld.newPlayer;
import static com.torsavik.aeroengineering.AeroTestWorld.tick;
import static com.torsavik.aeroengineering.AeroTestWorld.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.torsavik.aeroengineering.Transmitter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.torsavik.aeroengineering.content.block.VectorBearingBlock;
import com.torsavik.aeroengineering.content.blockentity.EngineAfterburnerBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.VectorBearingBlockEntity;
import com.torsavik.aeroengineering.content.contraption.VectorBearingContraptionEntity;
import com.torsavik.aeroengineering.content.menu.VectorBearingMenu;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModEntities;
import com.torsavik.aeroengineering.registry.ModFluids;
import com.tterrag.registrate.util.entry.BlockEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class VectorBearingTest {
    /**
     * The combustor is at z 2, the bearing at z 4 and the afterburner one block south at z 5.
     */
    private static final BlockPos COMBUSTOR = new BlockPos(0, 0, 2), VB = new BlockPos(0, 0, 4), AB = VB.relative(Direction.SOUTH);
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    // A vectoring turbofan along +Z (fan facing north), the bearing placed by the player against the turbine, the given
    // afterburner behind it.
    private static VectorBearingBlockEntity engine(ServerLevel level, ServerPlayer player, BlockEntry<?> afterburner) {
        // The parts go down from z 0 to z 3 in order: fan, compressor, combustor, turbine.
        put(level, new BlockPos(0, 0, 0), ModBlocks.ENGINE_FAN, Direction.NORTH);
        put(level, new BlockPos(0, 0, 1), ModBlocks.ENGINE_COMPRESSOR, Direction.SOUTH);
        put(level, COMBUSTOR, ModBlocks.ENGINE_COMBUSTOR, Direction.NORTH);
        put(level, new BlockPos(0, 0, 3), ModBlocks.ENGINE_TURBINE, Direction.SOUTH);
        hold(player, ModBlocks.VECTOR_BEARING.asStack());
        // Clicking the turbine's south face places the bearing at VB.
        use(player, HAND, VB.relative(Direction.NORTH), Direction.SOUTH);
        put(level, AB, afterburner, Direction.SOUTH);
        // One tick passes before the bearing's block entity is read.
        tick(level, 1);
        return (VectorBearingBlockEntity) level.getBlockEntity(VB);
    }

    private static void put(ServerLevel level, BlockPos pos, BlockEntry<?> block, Direction facing) {
        level.setBlockAndUpdate(pos, block.getDefaultState().setValue(DirectionalKineticBlock.FACING, facing));
    }

    private static void hold(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(HAND, stack);
    }

    // Fuel, then a pulse on the combustor's start frequency.
    private static EngineCombustorBlockEntity start(ServerLevel level) {
        // Puts 1000 mB of aviation kerosene into the combustor through its fluid capability, with
        // no side given.
        level.getCapability(Capabilities.FluidHandler.BLOCK, COMBUSTOR, null)
                .fill(new FluidStack(ModFluids.AVIATION_KEROSENE.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        EngineCombustorBlockEntity combustor = (EngineCombustorBlockEntity) level.getBlockEntity(COMBUSTOR);
        // Frequency slot 4 is set to redstone, and the pulse that follows is sent on that same
        // frequency.
        combustor.setFrequencyItem(4, new ItemStack(Items.REDSTONE));
        pulse(level, Items.REDSTONE);
        assertTrue(combustor.isStartModeActive());
        return combustor;
    }

    private static Transmitter transmit(ServerLevel level, Item frequency, int strength) {
        // The frequency pair is the given item with an empty second item, matching a single-item
        // frequency.
        Transmitter transmitter = new Transmitter(new ItemStack(frequency), ItemStack.EMPTY, BlockPos.ZERO);
        transmitter.transmit(level, strength);
        return transmitter;
    }

    // The combustor swallows the first signal after its frequency changed: on, off, on.
    private static void pulse(ServerLevel level, Item frequency) {
        transmit(level, frequency, 15);
    }

    // The player fills the ring round the given engine block with exhaust nozzles, one right-click each.
    private static void nozzles(ServerPlayer player, BlockPos center) {
        // A stack of 8 means each click uses one nozzle; all eight clicks hit the top face of the
        // centre block.
        hold(player, ModBlocks.ENGINE_EXHAUST_NOZZLE.asStack().copyWithCount(8));
        for (int i = 0; i < 8; i++) {
            use(player, HAND, center, Direction.UP);
        }
    }

    // Every block around and behind the bearing (its ring, the afterburner and the afterburner's ring).
    private static Map<BlockPos, BlockState> around(ServerLevel level) {
        Map<BlockPos, BlockState> states = new HashMap<>();
        // The box runs from x -1 to 1, y -1 to 1 and z 4 to 6, which is 27 positions; leaving out
        // the bearing leaves 26 states.
        BlockPos.betweenClosed(VB.offset(-1, -1, 0), AB.offset(1, 1, 1)).forEach(p -> states.put(p.immutable(), level.getBlockState(p)));
        states.remove(VB);
        return states;
    }

    private static VectorBearingContraptionEntity contraption(ServerLevel level) {
        // The search box is the bearing's block grown by 2, and exactly one contraption must be
        // found in it.
        List<VectorBearingContraptionEntity> found = level.getEntitiesOfClass(VectorBearingContraptionEntity.class, new AABB(VB).inflate(2));
        assertEquals(1, found.size());
        return found.getFirst();
    }

    private static void assertVec(Vec3 expected, Vec3 actual) {
        // The vectors count as equal when they are less than 1e-4 apart.
        assertTrue(expected.distanceTo(actual) < 1e-4, expected + " != " + actual);
    }

    @Test
    void signalsTiltTheRingUpToTheMaxAngleOnlyWhileTheEngineRuns() {
        ServerLevel level = newLevel();
        ServerPlayer player = newPlayer(level);
        VectorBearingBlockEntity bearing = engine(level, player, ModBlocks.ENGINE_AFTERBURNER);
        // The bearing faces SOUTH and tilts about the X axis.
        assertEquals(Direction.SOUTH, level.getBlockState(VB).getValue(VectorBearingBlock.FACING));
        assertEquals(Direction.Axis.X, level.getBlockState(VB).getValue(VectorBearingBlock.ROTATION_AXIS));
        nozzles(player, VB);
        Map<BlockPos, BlockState> before = around(level);
        // A full signal on the east side for 5 ticks does nothing while the engine is off.
        level.setSignal(VB.relative(Direction.EAST), 15);
        tick(level, 5);
        assertFalse(bearing.isRunning());

        start(level);
        tick(level, 10);
        VectorBearingContraptionEntity tilt = contraption(level);
        // Ten ticks after the start the yaw is 40. The 9 moved blocks are the 8 nozzles and the
        // afterburner, so the afterburner's old spot and the ring spot above the bearing are now
        // empty.
        assertEquals(List.of(0F, 40F, 0F), List.of(tilt.getXAngle(), tilt.getYAngle(), tilt.getZAngle()));
        assertEquals(9, tilt.getContraption().getBlocks().size());
        assertTrue(level.getBlockState(AB).isAir() && level.getBlockState(VB.relative(Direction.UP)).isAir());
        tick(level, 20);
        // After 20 more ticks the yaw stops at the default maximum of 90.
        assertEquals(90, tilt.getYAngle());
        // With a 90 degree yaw, the bearing maps +Z onto +X.
        assertVec(new Vec3(1, 0, 0), bearing.rotateVector(new Vec3(0, 0, 1)));

        List<Component> goggles = new ArrayList<>();
        bearing.addToGoggleTooltip(goggles, false);
        assertTrue(goggles.getLast().getString().endsWith(": X 0.0  Y 90.0  Z 0.0"));
        // The first monitor value is the direction "north" and the second is the angle triple.
        assertEquals(List.of("north", "X 0.0  Y 90.0  Z 0.0"),
                bearing.getMonitorEntries(false).stream().map(entry -> entry.value().getString()).toList());

        ScrollValueBehaviour maxAngle = bearing.getBehaviour(ScrollValueBehaviour.TYPE);
        maxAngle.setValue(120);
        // Setting 120 reads back as 90, so the maximum angle is capped at 90.
        assertEquals(90, bearing.getMaxAngle());
        maxAngle.setValue(30);
        level.setSignal(VB.relative(Direction.UP), 15);
        tick(level, 20);
        // With the maximum at 30 and full signals on both east and up, the tilt splits equally: 30
        // / sqrt(2) = 21.213 on each of X and Y.
        assertEquals(-21.213F, tilt.getXAngle(), 1e-3);
        assertEquals(21.213F, tilt.getYAngle(), 1e-3);
        Vec3 vector = new Vec3(0.3, -0.5, 1);
        // The bearing's own rotation must match the contraption's rotation at a partial tick of 1.
        assertVec(tilt.applyRotation(vector, 1), bearing.rotateVector(vector));

        hold(player, ItemStack.EMPTY);
        // An empty-hand click on the bearing stops it, removes the contraption and puts all 26
        // surrounding blocks back exactly as they were.
        use(player, HAND, VB, Direction.UP);
        assertFalse(bearing.isRunning());
        assertTrue(tilt.isRemoved());
        before.forEach((pos, state) -> assertEquals(state, level.getBlockState(pos), pos::toString));
    }

    @Test
    void menuSetsTheLinkFrequenciesAndMaxAngleAndTheBearingRelaysTheAfterburner() {
        ServerLevel level = newLevel();
        ServerPlayer player = newPlayer(level);
        VectorBearingBlockEntity bearing = engine(level, player, ModBlocks.ENGINE_AFTERBURNER);
        EngineAfterburnerBlockEntity afterburner = (EngineAfterburnerBlockEntity) level.getBlockEntity(AB);
        EngineCombustorBlockEntity combustor = start(level);
        hold(player, ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        use(player, HAND, VB, Direction.UP);
        VectorBearingMenu menu = assertInstanceOf(VectorBearingMenu.class, player.containerMenu);
        menu.setCarried(new ItemStack(Items.IRON_INGOT, 3));
        // Dropping 3 iron ingots on menu slot 38 stores only one of them, in the bearing's
        // frequency slot 2.
        menu.clicked(38, 0, ClickType.PICKUP, player);
        menu.setCarried(new ItemStack(Items.GOLD_BLOCK));
        // Menu slot 44 writes straight into the afterburner's frequency slot 0.
        menu.clicked(44, 0, ClickType.PICKUP, player);
        player.getInventory().setItem(9, new ItemStack(Items.COMPASS, 5));
        // Shift-moving menu slot 0 sends the compasses placed at inventory index 9 into the
        // bearing's frequency slot 0, while slot 1 stays empty.
        menu.quickMoveStack(player, 0);
        ItemStackHandler frequencies = bearing.copyFrequencyItems();
        assertEquals(List.of(Items.COMPASS, Items.AIR, Items.IRON_INGOT), List.of(frequencies.getStackInSlot(0).getItem(),
                frequencies.getStackInSlot(1).getItem(), frequencies.getStackInSlot(2).getItem()));
        assertEquals(1, frequencies.getStackInSlot(2).getCount());
        assertEquals(Items.GOLD_BLOCK, afterburner.copyFrequencyItems().getStackInSlot(0).getItem());
        // Button 45 is accepted and sets the maximum angle to 45; button 91 is refused and leaves
        // it at 45.
        assertTrue(menu.clickMenuButton(player, 45));
        assertFalse(menu.clickMenuButton(player, 91));
        assertEquals(45, bearing.getMaxAngle());

        // A full signal on the iron frequency shows up as strength 15 at menu index 1 and swings
        // the yaw to -45, the new maximum.
        Transmitter west = transmit(level, Items.IRON_INGOT, 15);
        tick(level, 15);
        assertEquals(15, menu.getReceivedStrength(1));
        assertEquals(-45, contraption(level).getYAngle());

        transmit(level, Items.GOLD_BLOCK, 15);
        // The gold signal alone leaves the bearing's relayed afterburner strength at 0.
        assertEquals(0, bearing.getAfterburnerReceivedStrength());
        combustor.setPulseStep(15);
        combustor.setFrequencyItem(0, new ItemStack(Items.LEVER));
        pulse(level, Items.LEVER);
        // It reads 15 only after the combustor's pulse step is set to 15 and a pulse is sent on
        // its lever frequency.
        assertEquals(15, bearing.getAfterburnerReceivedStrength());

        // The same transmitter now sends 0, and the yaw returns to 0 within 15 ticks.
        west.transmit(level, 0);
        tick(level, 15);
        assertEquals(0, contraption(level).getYAngle());
    }

    @Test
    void copycatRingAfterburnerAndTheirNozzlesMoveWithTheBearingAndComeBack() {
        ServerLevel level = newLevel();
        ServerPlayer player = newPlayer(level);
        VectorBearingBlockEntity bearing = engine(level, player, ModBlocks.AIRFLOW_ENGINE_AFTERBURNER);
        // Copycat nozzles fill the eight ring positions around the bearing in its own z plane.
        BlockPos.betweenClosed(VB.offset(-1, -1, 0), VB.offset(1, 1, 0)).forEach(p -> {
            if (!p.equals(VB)) level.setBlockAndUpdate(p, ModBlocks.COPYCAT_ENGINE_NOZZLE.getDefaultState());
        });
        nozzles(player, AB);
        put(level, AB.relative(Direction.SOUTH), ModBlocks.AIRFLOW_NOZZLE, Direction.SOUTH);
        // This nozzle is two blocks east, outside the ring, and must stay where it is.
        BlockPos stray = VB.offset(2, 0, 0);
        level.setBlockAndUpdate(stray, ModBlocks.ENGINE_EXHAUST_NOZZLE.getDefaultState());
        Map<BlockPos, BlockState> before = around(level);
        start(level);

        hold(player, AllItems.WRENCH.asStack());
        // A wrench click on the south face stops the bearing; the empty-hand click after it starts
        // it again.
        use(player, HAND, VB, Direction.SOUTH);
        tick(level, 1);
        assertFalse(bearing.isRunning());
        hold(player, ItemStack.EMPTY);
        use(player, HAND, VB, Direction.UP);
        tick(level, 1);
        assertTrue(bearing.isRunning());
        // The 18 moved blocks are 8 copycat nozzles, the afterburner, the 8 nozzles around it and
        // the airflow nozzle behind it.
        assertEquals(18, contraption(level).getContraption().getBlocks().size());
        assertTrue(bearing.isAttachedNozzleComplete());
        assertEquals(1, bearing.getAttachedNozzleRingDistance());
        assertEquals(ModBlocks.ENGINE_EXHAUST_NOZZLE.get(), level.getBlockState(stray).getBlock());

        hold(player, AllItems.WRENCH.asStack());
        // The wrench stops the bearing again, and every saved block must come back as it was.
        use(player, HAND, VB, Direction.SOUTH);
        assertFalse(bearing.isRunning());
        before.forEach((pos, state) -> assertEquals(state, level.getBlockState(pos), pos::toString));
    }

    @Test
    void bearingReattachesAfterLoadingResetsWithoutItsContraptionAndLaysTheRingDownWhenMovedOrBroken() {
        ServerLevel level = newLevel();
        ServerPlayer player = newPlayer(level);
        VectorBearingBlockEntity bearing = engine(level, player, ModBlocks.ENGINE_AFTERBURNER);
        nozzles(player, VB);
        Map<BlockPos, BlockState> before = around(level);
        start(level);
        level.setSignal(VB.relative(Direction.EAST), 15);
        tick(level, 30);
        BlockState state = level.getBlockState(VB);
        // The bearing and its contraption entity are both saved while the ring is tilted.
        CompoundTag saved = bearing.saveWithFullMetadata(level.registryAccess());
        CompoundTag entity = new CompoundTag();
        contraption(level).save(entity);

        ((VectorBearingBlock) state.getBlock()).afterMove(level, level, state, VB, VB);
        // The afterMove call above, with the same old and new position, stops the bearing and lays
        // every block back.
        assertFalse(bearing.isRunning());
        before.forEach((pos, s) -> assertEquals(s, level.getBlockState(pos), pos::toString));

        // The reloaded level gets the saved bearing plus a contraption entity loaded from the
        // saved tag; one tick later the bearing runs again at yaw 86.
        ServerLevel loaded = load(state, saved);
        VectorBearingContraptionEntity reloaded = ModEntities.VECTOR_BEARING_CONTRAPTION.get().create(loaded);
        reloaded.load(entity);
        loaded.addFreshEntity(reloaded);
        tick(loaded, 1);
        assertTrue(((VectorBearingBlockEntity) loaded.getBlockEntity(VB)).isRunning());
        assertEquals(86, reloaded.getYAngle());
        // Breaking the bearing removes the contraption and restores the surrounding blocks.
        newPlayer(loaded).gameMode.destroyBlock(VB);
        assertTrue(reloaded.isRemoved());
        before.forEach((pos, s) -> assertEquals(s, loaded.getBlockState(pos), pos::toString));

        // Without its contraption, the loaded bearing keeps running for 20 ticks and stops on the
        // 21st.
        ServerLevel lost = load(state, saved);
        tick(lost, 20);
        assertTrue(((VectorBearingBlockEntity) lost.getBlockEntity(VB)).isRunning());
        tick(lost, 1);
        assertFalse(((VectorBearingBlockEntity) lost.getBlockEntity(VB)).isRunning());
    }

    /**
     * Builds a fresh level, sets the bearing's block state at VB and loads the saved tag into its
     * block entity.
     */
    private static ServerLevel load(BlockState state, CompoundTag saved) {
        ServerLevel level = newLevel();
        level.setBlockAndUpdate(VB, state);
        level.getBlockEntity(VB).loadWithComponents(saved, level.registryAccess());
        return level;
    }
}
