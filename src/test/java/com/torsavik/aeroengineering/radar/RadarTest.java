/*
 * Checks the airborne radar block entity in a headless world. It covers scan range set by shaft
 * speed, and the split between all contacts and fire-control contacts ahead of the radar or along
 * its craft's motion. It also covers the tracked and confirmed lock driven by redstone link
 * pulses, the ghost-item frequency menu, and the launcher slots that station items reserve. Each
 * test makes its own level, powers a north-facing radar through motor() and places stone cubes as
 * Sable sub-levels with ship(). It then ticks and reads results through the radar's contact lists,
 * monitor entries and menu.
 */
package com.torsavik.aeroengineering.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsavik.aeroengineering.Transmitter;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.AeroTestWorld.Motor;
import com.torsavik.aeroengineering.content.block.AirborneRadarBlock;
import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity.RadarContact;
import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity.RadarLockState;
import com.torsavik.aeroengineering.content.item.MissileAssemblyStationBlockItem;
import com.torsavik.aeroengineering.content.menu.AirborneRadarMenu;
import com.torsavik.aeroengineering.registry.ModBlocks;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class RadarTest {
    /**
     * The radar sits here in every test, and the helpers tune, bind and use this position.
     */
    private static final BlockPos R = new BlockPos(0, 64, 0);

    @Test
    void scanFindsSubLevelsWithinTheRangeItsSpeedGivesAndTracksTheNearestAhead() {
        ServerLevel level = AeroTestWorld.newLevel();
        Motor motor = motor(level, R, 64);
        AirborneRadarBlockEntity radar = (AirborneRadarBlockEntity) level.getBlockEntity(R);
        // near is 50 north; side is about 102 away, ahead and to the east; behind is 60 south; a
        // fourth cube at 300 north lies past the 256 m range.
        SubLevel near = ship(level, R.relative(Direction.NORTH, 50), 1), side = ship(level, R.offset(20, 0, -100), 1);
        SubLevel behind = ship(level, R.relative(Direction.SOUTH, 60), 1);
        ship(level, R.relative(Direction.NORTH, 300), 1);
        AeroTestWorld.tick(level, 1);

        // Listing all contacts keeps the one behind; the order near, side, behind (50, about 102,
        // 60) is not sorted by distance.
        assertEquals(List.of(near.getUniqueId(), side.getUniqueId(), behind.getUniqueId()), ids(radar.getRadarContacts(level, null)));
        List<RadarContact> ahead = radar.getFireControlContacts(level);
        // Fire control keeps only the two ahead of the north facing; the nearest is tracked, and
        // the other has no lock.
        assertEquals(List.of(near.getUniqueId(), side.getUniqueId()), ids(ahead));
        assertEquals(List.of(RadarLockState.TRACKED, RadarLockState.NONE), ahead.stream().map(RadarContact::lockState).toList());
        assertEquals(50, ahead.getFirst().distance(), 1);

        // At 64 rpm the range reads 256 m; the radar's impact is 8 su, so the network carries 64 ×
        // 8 = 512, since Create multiplies impact by speed.
        assertEquals("256 m", monitor(radar, "range"));
        assertEquals("8.0 su", monitor(radar, "stress"));
        assertEquals("tracking", monitor(radar, "lock"));
        assertEquals(64 * 8, motor.network.stress, 1e-3);

        // With the shaft stopped, six ticks later the radar reports no contacts and no lock.
        motor.turn(0);
        AeroTestWorld.tick(level, 6);
        assertEquals(List.of(), radar.getRadarContacts(level, null));
        assertEquals("none", monitor(radar, "lock"));
    }

    @Test
    void radarOnAMovingCraftLooksAlongItsMotionAndIgnoresItsOwnCraft() {
        ServerLevel level = AeroTestWorld.newLevel();
        motor(level, R, 64);
        // The radar block alone becomes the craft, given a velocity of (20, 0, 0), toward the
        // east.
        ServerSubLevel craft = SubLevelAssemblyHelper.assembleBlocks(level, R, List.of(R), new BoundingBox3i(0, 64, 0, 0, 64, 0));
        RigidBodyHandle.of(craft).addLinearAndAngularVelocity(new Vector3d(20, 0, 0), new Vector3d());
        // At equal distances: one north, along the radar's facing, and one east, along the craft's
        // motion.
        SubLevel north = ship(level, R.relative(Direction.NORTH, 60), 1), east = ship(level, R.relative(Direction.EAST, 60), 1);
        AeroTestWorld.tick(level, 6);

        // After assembly, the radar's block entity lives in the craft's plot, at the plot box's
        // minimum x and z.
        BlockPos plotPos = new BlockPos(craft.getPlot().getBoundingBox().minX(), 64, craft.getPlot().getBoundingBox().minZ());
        AirborneRadarBlockEntity radar = (AirborneRadarBlockEntity) level.getBlockEntity(plotPos);
        // Fire control follows the motion, so only the east ship counts even though the radar
        // faces north; the craft itself appears in neither list.
        assertEquals(List.of(east.getUniqueId()), ids(radar.getFireControlContacts(level)));
        assertEquals(List.of(north.getUniqueId(), east.getUniqueId()), ids(radar.getRadarContacts(level, craft)));
    }

    @Test
    void linkFrequenciesSwitchAndConfirmTheLock() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = player(level);
        motor(level, R, 64);
        AirborneRadarBlockEntity radar = (AirborneRadarBlockEntity) level.getBlockEntity(R);
        SubLevel near = ship(level, R.relative(Direction.NORTH, 50), 1), side = ship(level, R.offset(20, 0, -100), 1);
        // Only Switch and Confirm are tuned; Launch stays empty.
        tune(player, Items.REDSTONE, Items.IRON_INGOT);
        Transmitter sw = new Transmitter(new ItemStack(Items.REDSTONE), ItemStack.EMPTY, R.relative(Direction.EAST, 3));
        Transmitter confirm = new Transmitter(new ItemStack(Items.IRON_INGOT), ItemStack.EMPTY, R.relative(Direction.EAST, 4));
        AeroTestWorld.tick(level, 1);
        // The nearest contact ahead starts out tracked.
        assertEquals(near.getUniqueId(), locked(radar, level, RadarLockState.TRACKED));

        pulse(level, sw);
        // A Switch pulse moves the track to the next contact.
        assertEquals(side.getUniqueId(), locked(radar, level, RadarLockState.TRACKED));
        pulse(level, confirm);
        assertEquals(side.getUniqueId(), locked(radar, level, RadarLockState.CONFIRMED));
        assertEquals("confirmed", monitor(radar, "lock"));
        pulse(level, sw);
        // While the lock is confirmed, Switch leaves it where it is.
        assertEquals(side.getUniqueId(), locked(radar, level, RadarLockState.CONFIRMED));
        pulse(level, confirm);
        // A second Confirm pulse drops back to tracked on the same contact.
        assertEquals(side.getUniqueId(), locked(radar, level, RadarLockState.TRACKED));
        assertNull(locked(radar, level, RadarLockState.CONFIRMED));

        // A frequency changed in the menu while Confirm is held: the held signal is no new press.
        confirm.transmit(level, 15);
        AeroTestWorld.tick(level, 1);
        assertEquals(side.getUniqueId(), locked(radar, level, RadarLockState.CONFIRMED));
        // This tunes only slot 36, the Switch frequency, while Confirm is still held at 15.
        tune(player, Items.COMPASS);
        AeroTestWorld.tick(level, 1);
        assertEquals(side.getUniqueId(), locked(radar, level, RadarLockState.CONFIRMED));
        ((ServerSubLevel) side).markRemoved();
        // Six ticks after the confirmed ship is removed, the confirmation is gone and the track
        // falls back to near.
        AeroTestWorld.tick(level, 6);
        assertNull(locked(radar, level, RadarLockState.CONFIRMED));
        assertEquals(near.getUniqueId(), locked(radar, level, RadarLockState.TRACKED));
    }

    @Test
    void menuHoldsGhostCopiesOfFrequencyItemsAndShowsTheirStrength() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = player(level);
        motor(level, R, 64);
        AirborneRadarBlockEntity radar = (AirborneRadarBlockEntity) level.getBlockEntity(R);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, R, Direction.UP);
        // A plain use opens no menu; only a sneak-use does.
        assertNull(player.containerMenu);
        player.setShiftKeyDown(true);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, R, Direction.UP);
        AirborneRadarMenu menu = assertInstanceOf(AirborneRadarMenu.class, player.containerMenu);

        menu.setCarried(new ItemStack(Items.REDSTONE, 5));
        // Clicking a frequency slot stores one copy and leaves all five items carried.
        menu.clicked(36, 0, ClickType.PICKUP, player);
        assertEquals(5, menu.getCarried().getCount());
        player.getInventory().setItem(0, new ItemStack(Items.COMPASS, 3));
        // Shift-clicking menu slot 27 copies the compass from inventory slot 0 into the next free
        // frequency slot, leaving the inventory stack at 3.
        menu.quickMoveStack(player, 27);
        assertEquals(3, player.getInventory().getItem(0).getCount());
        // Frequency slots 0 and 1 form the Switch pair, so Switch now listens on redstone plus
        // compass.
        assertEquals(List.of("1 redstone", "1 compass", "0 air"), frequencies(radar, 3));

        // A transmitter on exactly that pair at strength 9 shows up in the menu as a Switch
        // strength of 9.
        new Transmitter(new ItemStack(Items.REDSTONE), new ItemStack(Items.COMPASS), R.relative(Direction.EAST, 3)).transmit(level, 9);
        AeroTestWorld.tick(level, 1);
        assertEquals(9, menu.getSwitchStrength());
        // Shift-clicking frequency slot 36 clears it, so the pair becomes empty plus compass and
        // the transmitter no longer matches.
        menu.quickMoveStack(player, 36);
        assertEquals(List.of("0 air", "1 compass"), frequencies(radar, 2));
        assertEquals(0, menu.getSwitchStrength());
    }

    @Test
    void stationItemsReserveLauncherSlotsOnTheRadarAndResetClearsThem() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = player(level);
        // No motor is attached: binding works on an unpowered radar.
        level.setBlock(R, ModBlocks.AIRBORNE_RADAR.getDefaultState(), 3);
        AirborneRadarBlockEntity radar = (AirborneRadarBlockEntity) level.getBlockEntity(R);
        ItemStack first = bind(player, new ItemStack(ModBlocks.MISSILE_ASSEMBLY_STATION.get()));
        // The item stores the radar position and the first slot, 1.
        assertEquals(new MissileAssemblyStationBlockItem.Binding(R, 1), MissileAssemblyStationBlockItem.readRadarBinding(first));
        assertEquals("message.aeroengineering.radar_launcher_binding.bound", key(player.messages.getLast()));
        // Binding an already bound item again keeps its slot instead of taking a new one.
        bind(player, first);
        assertEquals(1, MissileAssemblyStationBlockItem.readRadarBinding(first).slot());
        assertEquals(2, MissileAssemblyStationBlockItem.readRadarBinding(bind(player, new ItemStack(ModBlocks.MISSILE_ASSEMBLY_STATION.get()))).slot());

        // A stack of two is refused; only single items get a binding.
        ItemStack pair = new ItemStack(ModBlocks.MISSILE_ASSEMBLY_STATION.get(), 2);
        bind(player, pair);
        assertNull(MissileAssemblyStationBlockItem.readRadarBinding(pair));
        assertEquals("message.aeroengineering.radar_launcher_binding.single_item", key(player.messages.getLast()));

        // Slots 1 and 2 are already taken, so this fills 3 up to MAX_BOUND_LAUNCHERS and leaves
        // the radar full.
        for (int slot = 3; slot <= AirborneRadarBlockEntity.MAX_BOUND_LAUNCHERS; slot++) {
            bind(player, new ItemStack(ModBlocks.MISSILE_ASSEMBLY_STATION.get()));
        }
        // One more item is refused, with the full message.
        ItemStack ninth = bind(player, new ItemStack(ModBlocks.MISSILE_ASSEMBLY_STATION.get()));
        assertNull(MissileAssemblyStationBlockItem.readRadarBinding(ninth));
        assertEquals("message.aeroengineering.radar_launcher_binding.full", key(player.messages.getLast()));

        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, R, Direction.UP);
        // Reset is a menu button; true means the menu accepted the click.
        assertTrue(player.containerMenu.clickMenuButton(player, AirborneRadarMenu.RESET_LAUNCHERS_BUTTON));
        player.setShiftKeyDown(false);
        // After a reset, numbering starts again at slot 1.
        assertEquals(1, MissileAssemblyStationBlockItem.readRadarBinding(bind(player, new ItemStack(ModBlocks.MISSILE_ASSEMBLY_STATION.get()))).slot());
    }

    // A radar facing north at pos, driven through a shaft south of it by a generator turning at rpm.
    private static Motor motor(ServerLevel level, BlockPos pos, float rpm) {
        level.setBlock(pos, ModBlocks.AIRBORNE_RADAR.getDefaultState().setValue(AirborneRadarBlock.FACING, Direction.NORTH), 3);
        // Returns the motor so tests can change its speed and read its network stress.
        return AeroTestWorld.motor(level, pos.relative(Direction.SOUTH), Direction.Axis.Z, rpm);
    }

    // A cube of stone at corner assembled into a Sable sub-level.
    private static ServerSubLevel ship(ServerLevel level, BlockPos corner, int size) {
        List<BlockPos> blocks = new ArrayList<>();
        // size 1 gives a single block, with last equal to corner.
        BlockPos last = corner.offset(size - 1, size - 1, size - 1);
        // betweenClosed reuses one mutable position, so each is copied.
        BlockPos.betweenClosed(corner, last).forEach(pos -> blocks.add(pos.immutable()));
        blocks.forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3));
        return SubLevelAssemblyHelper.assembleBlocks(level, corner, blocks,
                new BoundingBox3i(corner.getX(), corner.getY(), corner.getZ(), last.getX(), last.getY(), last.getZ()));
    }

    private static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        // Two blocks east of R, beside the radar and the transmitters the tests place 3 and 4
        // blocks east.
        player.setPos(Vec3.atCenterOf(R.relative(Direction.EAST, 2)));
        return player;
    }

    // Sneak-opens the radar's menu and sets the Switch, Confirm and Launch frequencies (first slot of each pair).
    private static void tune(ServerPlayer player, Item... items) {
        // The menu only opens on a sneak-use, so shift is held just for that use.
        player.setShiftKeyDown(true);
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, R, Direction.UP);
        player.setShiftKeyDown(false);
        // Item i goes to slot 36 + 2i; passing fewer items leaves the later frequencies unchanged.
        for (int i = 0; i < items.length; i++) {
            player.containerMenu.setCarried(new ItemStack(items[i]));
            player.containerMenu.clicked(36 + 2 * i, 0, ClickType.PICKUP, player);
        }
        // The carried stack is cleared before closing so nothing is handed back to the inventory.
        player.containerMenu.setCarried(ItemStack.EMPTY);
        player.closeContainer();
    }

    private static void pulse(ServerLevel level, Transmitter transmitter) {
        // One rising edge, then a release, so the next pulse counts as a new press.
        transmitter.transmit(level, 15);
        AeroTestWorld.tick(level, 1);
        transmitter.transmit(level, 0);
        AeroTestWorld.tick(level, 1);
    }

    private static ItemStack bind(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The binding is written into the passed stack, which is returned so the caller can read
        // it.
        AeroTestWorld.use(player, InteractionHand.MAIN_HAND, R, Direction.UP);
        return stack;
    }

    private static UUID locked(AirborneRadarBlockEntity radar, ServerLevel level, RadarLockState state) {
        // First fire-control contact in the given state, or null when there is none.
        return radar.getFireControlContacts(level).stream().filter(c -> c.lockState() == state).map(RadarContact::id).findFirst().orElse(null);
    }

    private static List<UUID> ids(List<RadarContact> contacts) {
        return contacts.stream().map(RadarContact::id).toList();
    }

    private static String monitor(AirborneRadarBlockEntity radar, String id) {
        // Throws when no monitor entry has this id.
        return radar.getMonitorEntries(false).stream().filter(e -> e.id().equals(id)).findFirst().orElseThrow().value().getString();
    }

    private static List<String> frequencies(AirborneRadarBlockEntity radar, int count) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each of the first count frequency slots becomes a "count item" string; an empty slot
            // reads "0 air".
            ItemStack stack = radar.copyFrequencyItems().getStackInSlot(i);
            out.add(stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
        }
        return out;
    }

    private static String key(Component message) {
        // Fails with a ClassCastException if the message is not translatable.
        return ((TranslatableContents) message.getContents()).key();
    }
}
