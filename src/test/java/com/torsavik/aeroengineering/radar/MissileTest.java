/*
 * Drives the missile assembly station end to end in a headless test world: binding it to a radar,
 * mounting a thruster or a missile item, gluing and assembling a stone body with a lever, and
 * launching through the radar's Confirm and Launch link frequencies at a stone cube turned into a
 * Sable sub-level. Each test builds a fresh Rig, whose constructor does the whole setup in a fixed
 * order. The tests then act through player item uses, redstone pulses and world ticks, and check
 * block states, entities, explosions, sounds and client-side effects. Tests share nothing beyond
 * the three constant positions.
 */
package com.torsavik.aeroengineering.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.OrientedContraptionEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.torsavik.aeroengineering.Transmitter;
import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.block.AirToAirMissilePylonBlock;
import com.torsavik.aeroengineering.content.block.AirborneRadarBlock;
import com.torsavik.aeroengineering.content.blockentity.AirToAirMissilePylonBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity.LauncherLoadout;
import com.torsavik.aeroengineering.content.entity.AirToAirMissileEntity;
import com.torsavik.aeroengineering.content.entity.MissileThrusterEntity;
import com.torsavik.aeroengineering.content.network.HighlightRadarOutlinePacket;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModItems;
import com.torsavik.aeroengineering.registry.ModSoundEvents;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class MissileTest {
    /**
     * R is the radar, P the station four blocks east of it, and LEVER sits one block east of P;
     * the Rig and the tests address blocks through these.
     */
    private static final BlockPos R = new BlockPos(0, 64, 0);
    private static final BlockPos P = new BlockPos(4, 64, 0);
    private static final BlockPos LEVER = P.relative(Direction.EAST);

    @Test
    void placingAndBreakingABoundStationRegistersItAtTheRadar() {
        Rig rig = new Rig(false);
        // The loadout's second count is the number of bound stations; the first only reads 1 once
        // a body is assembled, as the redstone test shows, so an unassembled rig gives (0, 1).
        assertEquals(new LauncherLoadout(0, 1), rig.radar.getLauncherLoadout());
        // The player stands at yaw 180, which faces north in Minecraft, and the station takes that
        // facing when placed.
        assertEquals(Direction.NORTH, rig.level.getBlockState(P).getValue(AirToAirMissilePylonBlock.FACING));
        assertEquals(R, rig.pylon().getBoundRadarPos());
        // Slot 1, because this is the first station bound to a freshly placed radar.
        assertEquals(1, rig.pylon().getBoundRadarSlot());

        // Breaking the block as the player would releases its binding, so the bound count drops
        // back to 0.
        rig.player.gameMode.destroyBlock(P);
        assertEquals(new LauncherLoadout(0, 0), rig.radar.getLauncherLoadout());
    }

    @Test
    void wrenchingAStationHighlightsItsBoundRadar() {
        Rig rig = new Rig(false);
        // Cleared first so the later assertion only sees an outline added by this wrench use.
        Outliner.getInstance().outlines.clear();
        rig.hold(AllItems.WRENCH.asStack());
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P, Direction.UP);
        assertEquals("message.aeroengineering.radar_launcher_binding.highlight", key(rig.player));
        // The server sends the radar position to the client, and the outline that follows covers
        // exactly the radar block.
        assertEquals(new HighlightRadarOutlinePacket(R), PacketDistributor.DELIVERED.getLast());
        assertEquals(new AABB(R), Outliner.getInstance().outlines.get("missile_assembly_station_bound_radar").box);

        // Set directly rather than placed from a bound item, so this second station has no radar
        // binding.
        rig.level.setBlock(P.relative(Direction.WEST, 2), ModBlocks.MISSILE_ASSEMBLY_STATION.getDefaultState(), 3);
        Outliner.getInstance().outlines.clear();
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P.relative(Direction.WEST, 2), Direction.UP);
        assertEquals("message.aeroengineering.radar_launcher_binding.none", key(rig.player));
        // An unbound station sends no highlight, so no outline appears.
        assertTrue(Outliner.getInstance().outlines.isEmpty());
    }

    @Test
    void thrusterItemMountsAThrusterUnderTheStationAndAnEmptyHandTakesItBack() {
        Rig rig = new Rig(false);
        rig.hold(new ItemStack(ModItems.MISSILE_THRUSTER.get(), 2));
        // Using the thruster item mounts one thruster entity and marks the block LOADED; the stack
        // of two lets the second use show whether another one is taken.
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P, Direction.NORTH);
        MissileThrusterEntity thruster = rig.thruster();
        // The center of P is at y 64.5, so the thruster sits at y 63.75, inside the block below P
        // where thruster() looks for it.
        assertEquals(Vec3.atCenterOf(P).add(0, -0.75, 0), thruster.position());
        assertTrue(rig.level.getBlockState(P).getValue(AirToAirMissilePylonBlock.LOADED));
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P, Direction.NORTH);
        // Still 1: a station that already holds a thruster takes no second one.
        assertEquals(1, rig.player.getMainHandItem().getCount());
        rig.hold(new ItemStack(ModItems.AIR_TO_AIR_MISSILE.get()));
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P, Direction.NORTH);
        // A missile item is refused too while a thruster is mounted.
        assertFalse(rig.pylon().hasMissileItem());

        rig.hold(ItemStack.EMPTY);
        // An empty-hand use dismounts the thruster, hands the item back and clears LOADED.
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P, Direction.NORTH);
        assertTrue(rig.player.getMainHandItem().is(ModItems.MISSILE_THRUSTER.get()));
        assertTrue(thruster.isRemoved());
        assertFalse(rig.level.getBlockState(P).getValue(AirToAirMissilePylonBlock.LOADED));
    }

    @Test
    void redstoneAssemblesTheGluedBodyOntoTheThrusterAndTakesItApartAgain() {
        Rig rig = new Rig(true);
        // Placed after assembly, beside the body's now empty position and never glued; the
        // reassembly below must leave it in the world.
        rig.level.setBlock(P.below().relative(Direction.WEST), Blocks.STONE.defaultBlockState(), 3);
        MissileThrusterEntity thruster = rig.thruster();
        assertTrue(thruster.isAssembled());
        // Assembly lifts both glued stones out of the world into the contraption riding the
        // thruster.
        assertTrue(rig.level.getBlockState(P.below()).isAir() && rig.level.getBlockState(P.below(2)).isAir());
        OrientedContraptionEntity body = assertInstanceOf(OrientedContraptionEntity.class, thruster.getPassengers().getFirst());
        assertEquals(2, body.getContraption().getBlocks().size());
        assertEquals(new LauncherLoadout(1, 1), rig.radar.getLauncherLoadout());

        // lever() flips the lever that the Rig turned on; switching it off takes the body apart
        // and puts the stones back.
        rig.lever();
        assertFalse(thruster.isAssembled());
        assertTrue(body.isRemoved());
        assertTrue(rig.level.getBlockState(P.below()).is(Blocks.STONE) && rig.level.getBlockState(P.below(2)).is(Blocks.STONE));
        assertEquals(new LauncherLoadout(0, 1), rig.radar.getLauncherLoadout());

        rig.lever();
        // Turned on again, the station reassembles only the glued stones.
        assertTrue(thruster.isAssembled());
        assertTrue(rig.level.getBlockState(P.below().relative(Direction.WEST)).is(Blocks.STONE));
        rig.hold(ItemStack.EMPTY);
        // Taking the thruster back while assembled also returns the body's blocks to the world.
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P, Direction.NORTH);
        assertTrue(rig.player.getMainHandItem().is(ModItems.MISSILE_THRUSTER.get()));
        assertTrue(rig.level.getBlockState(P.below()).is(Blocks.STONE) && rig.level.getBlockState(P.below(2)).is(Blocks.STONE));
    }

    @Test
    void radarLaunchesTheAssembledMissileAsAPhysicalSubLevelAtTheConfirmedTarget() {
        Rig rig = new Rig(true);
        MissileThrusterEntity mounted = rig.thruster();
        // Launch alone does nothing: without a Confirm pulse first, the mounted thruster stays.
        rig.pulse(rig.launch);
        assertFalse(mounted.isRemoved());

        // The sound count is taken before firing so the check below only searches sounds made by
        // the launch.
        int sounds = rig.level.sounds.size();
        rig.fire();
        MissileThrusterEntity missile = rig.level.getAllEntities().stream().filter(e -> e instanceof MissileThrusterEntity)
                .map(e -> (MissileThrusterEntity) e).findFirst().orElseThrow();
        assertTrue(missile.isPhysicalMissile() && missile.isLaunched());
        assertTrue(mounted.isRemoved());
        assertTrue(rig.level.getBlockState(P.below()).isAir() && rig.level.getBlockState(P.below(2)).isAir());
        // Two sub-levels: the target cube and the launched missile.
        assertEquals(2, SubLevelContainer.getContainer(rig.level).getAllSubLevels().size());
        assertFalse(rig.level.getBlockState(P).getValue(AirToAirMissilePylonBlock.LOADED));
        // The station is emptied and starts its cooldown.
        assertTrue(rig.pylon().isCoolingDown());
        assertTrue(rig.level.sounds.subList(sounds, rig.level.sounds.size()).stream()
                .anyMatch(s -> s.sound() == ModSoundEvents.MISSILE_LAUNCH.get()));
    }

    @Test
    void physicalMissileSteersIntoItsTargetAndBlowsItApart() {
        Rig rig = new Rig(true);
        rig.fire();
        // Up to 60 ticks, stopping at the first explosion; getFirst throws if none came.
        for (int i = 0; i < 60 && rig.level.explosions.isEmpty(); i++) {
            AeroTestWorld.tick(rig.level, 1);
        }
        Explosion blast = rig.level.explosions.getFirst();
        // 8 is the physical missile's blast radius, against 2.5 for the missile item in the last
        // test.
        assertEquals(8, blast.radius());
        // Loose bounds: within 20 blocks of the cube's center, and within 2 on x, the axis across
        // its flight.
        assertTrue(blast.center().distanceTo(rig.targetCenter()) < 20, blast.center().toString());
        assertTrue(Math.abs(blast.center().x - rig.targetCenter().x) < 2, blast.center().toString());
        // The blast clears all 27 blocks of the cube, yet the emptied target sub-level stays while
        // the missile's own is gone.
        assertEquals(0, solidBlocks(rig.level, rig.target));
        assertEquals(List.of(rig.target), SubLevelContainer.getContainer(rig.level).getAllSubLevels());
        assertTrue(rig.level.getAllEntities().stream().noneMatch(e -> e instanceof MissileThrusterEntity));
    }

    @Test
    void launchedPhysicalMissileShowsItsFlameAndLoopOnTheClient() {
        Rig rig = new Rig(true);
        rig.fire();
        ClientLevel client = new ClientLevel();
        // The client copy of the server's launched thruster, found within 4 blocks of the station
        // right after firing.
        MissileThrusterEntity missile = client.track(rig.level.getEntitiesOfClass(MissileThrusterEntity.class, new AABB(P).inflate(4)).getFirst());
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        int played = sounds.played.size();
        // One client tick spawns flame particles and starts the loop sound.
        client.tick();
        assertFalse(client.particles.isEmpty());
        // The loop plays louder the faster the missile flies and follows it for its first ten ticks.
        SoundInstance loop = sounds.played.subList(played, sounds.played.size()).stream()
                .filter(s -> s.getLocation().equals(ModSoundEvents.AFTERBURNER.get().getLocation())).findFirst().orElseThrow();
        assertTrue(loop.isLooping());
        assertEquals(1.12F, loop.getPitch());
        // Volume is 0.35 + 0.65 × min(1, speed / 6): at 3 blocks per tick that is 0.675, and at 6
        // or more it caps at 1.0.
        assertEquals(0.35F + 0.65F * Math.min(1, (float) missile.getDeltaMovement().length() / 6), loop.getVolume(), 1.0E-6);
        // Moving the missile 3 up and ticking the sound manager shows that the loop's position
        // follows the entity.
        missile.setPos(missile.getX(), missile.getY() + 3, missile.getZ());
        sounds.tick();
        assertEquals(missile.getY(), loop.getY());
        // The loop keeps playing while tickCount is at most 10 and is stopped at the first check
        // after that.
        while (missile.tickCount <= 10) {
            assertFalse(((TickableSoundInstance) loop).isStopped());
            client.tick();
            sounds.tick();
        }
        assertTrue(((TickableSoundInstance) loop).isStopped());
    }

    @Test
    void missileItemExplodesWhereItsFlightMeetsTheTargetSubLevelsBlocks() {
        Rig rig = new Rig(false);
        rig.hold(new ItemStack(ModItems.AIR_TO_AIR_MISSILE.get()));
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P, Direction.NORTH);
        // The target center (14.5, 62.5, -148.5) gives block (14, 62, -149); the offset lands on
        // (13, 60, -148), just under the cube's original near corner, with stone one block west of
        // it.
        BlockPos below = BlockPos.containing(rig.targetCenter()).offset(-1, -2, 1);
        rig.level.setBlock(below, Blocks.BEDROCK.defaultBlockState(), 3);
        rig.level.setBlock(below.relative(Direction.WEST), Blocks.STONE.defaultBlockState(), 3);
        rig.fire();
        // A dropped item lying on the armed missile's path is nothing to hit: it flies on through it.
        Entity missile = rig.level.getAllEntities().stream().filter(e -> e instanceof AirToAirMissileEntity).findFirst().orElseThrow();
        // After six ticks of flight, the item is spawned half a tick of motion ahead of the
        // missile.
        AeroTestWorld.tick(rig.level, 6);
        Vec3 ahead = missile.position().add(missile.getDeltaMovement().scale(0.5));
        rig.level.addFreshEntity(new ItemEntity(rig.level, ahead.x, ahead.y, ahead.z, new ItemStack(Items.STONE)));
        for (int i = 0; i < 60 && rig.level.explosions.isEmpty(); i++) {
            AeroTestWorld.tick(rig.level, 1);
        }
        // The raycast sees the sub-level's blocks, so the missile moves onto the cube's near face before it blows,
        // rather than the contact fuse firing a few blocks short.
        Vec3 blast = rig.level.explosions.getFirst().center();
        assertTrue(new AABB(rig.targetCenter(), rig.targetCenter()).inflate(2).contains(blast), blast.toString());
        // The center's z -148.5 plus 1.5, half the cube's edge, is -147, the near face's z,
        // matched to within 0.5.
        assertEquals(rig.targetCenter().z + 1.5, blast.z, 0.5);
        // Its blast breaks the world's blocks in reach, but not unbreakable ones.
        assertTrue(rig.level.getBlockState(below.relative(Direction.WEST)).isAir());
        assertTrue(rig.level.getBlockState(below).is(Blocks.BEDROCK));
    }

    @Test
    void missileItemLaunchesAsAGuidedEntityMissile() {
        Rig rig = new Rig(false);
        rig.hold(new ItemStack(ModItems.AIR_TO_AIR_MISSILE.get(), 2));
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P, Direction.NORTH);
        // Loading takes one item from the stack of two and marks the block LOADED.
        assertTrue(rig.level.getBlockState(P).getValue(AirToAirMissilePylonBlock.LOADED));
        assertEquals(1, rig.player.getMainHandItem().getCount());
        rig.fire();
        AirToAirMissileEntity missile = (AirToAirMissileEntity) rig.level.getAllEntities().stream()
                .filter(e -> e instanceof AirToAirMissileEntity).findFirst().orElseThrow();
        // Firing launches an AirToAirMissileEntity rather than a thruster, and empties the
        // station.
        assertFalse(rig.pylon().hasMissile());

        // The remaining item is loaded, then Confirm and Launch are pulsed again; after the first
        // launch this pair does not fire it, and it stays on the station.
        AeroTestWorld.use(rig.player, InteractionHand.MAIN_HAND, P, Direction.NORTH);
        rig.pulse(rig.confirm);
        rig.pulse(rig.launch);
        assertTrue(rig.pylon().hasMissileItem());

        // The missile is removed when it detonates; up to 60 ticks are allowed for that.
        for (int i = 0; i < 60 && !missile.isRemoved(); i++) {
            AeroTestWorld.tick(rig.level, 1);
        }
        assertTrue(missile.isRemoved());
        Explosion blast = rig.level.explosions.getFirst();
        // The missile item's blast is 2.5, much smaller than the physical missile's 8.
        assertEquals(2.5F, blast.radius());
        assertTrue(blast.center().distanceTo(rig.targetCenter()) < 20, blast.center().toString());
        assertTrue(Math.abs(blast.center().x - rig.targetCenter().x) < 2, blast.center().toString());
    }

    // A radar facing north at R driven at 64 rpm and tuned (Switch redstone, Confirm iron, Launch compass), a bound
    // station at P facing north over a glued two-stone body, a lever beside it, and a 3-block stone cube 150 ahead.
    private static final class Rig {
        /**
         * Each Rig owns its own level and player, so tests do not affect each other.
         */
        final ServerLevel level = AeroTestWorld.newLevel();
        final ServerPlayer player = AeroTestWorld.newPlayer(level);
        final AirborneRadarBlockEntity radar;
        final SubLevel target;
        /**
         * Each transmitter's second item is empty, matching the untouched second slot of each
         * frequency pair tuned below.
         */
        final Transmitter confirm = new Transmitter(new ItemStack(Items.IRON_INGOT), ItemStack.EMPTY, R.relative(Direction.WEST, 3));
        final Transmitter launch = new Transmitter(new ItemStack(Items.COMPASS), ItemStack.EMPTY, R.relative(Direction.WEST, 4));

        Rig(boolean assembled) {
            // Yaw 180 faces north, which gives the placed station its NORTH facing.
            player.moveTo(2.5, 64, 2.5, 180, 0);
            level.setBlock(R, ModBlocks.AIRBORNE_RADAR.getDefaultState().setValue(AirborneRadarBlock.FACING, Direction.NORTH), 3);
            AeroTestWorld.motor(level, R.relative(Direction.SOUTH), Direction.Axis.Z, 64);
            radar = (AirborneRadarBlockEntity) level.getBlockEntity(R);
            // A sneak-use opens the radar menu; a plain use does not, as the radar tests show.
            player.setShiftKeyDown(true);
            AeroTestWorld.use(player, InteractionHand.MAIN_HAND, R, Direction.UP);
            player.setShiftKeyDown(false);
            // Each item goes to menu slot 36 + 2 × its index, that is 36, 38 and 40, the first
            // slot of the Switch, Confirm and Launch pairs.
            List.of(Items.REDSTONE, Items.IRON_INGOT, Items.COMPASS).forEach(item -> {
                player.containerMenu.setCarried(new ItemStack(item));
                player.containerMenu.clicked(36 + 2 * List.of(Items.REDSTONE, Items.IRON_INGOT, Items.COMPASS).indexOf(item), 0, ClickType.PICKUP, player);
            });
            // The carried stack is cleared before closing so nothing is handed back to the
            // inventory.
            player.containerMenu.setCarried(ItemStack.EMPTY);
            player.closeContainer();

            // Using the station item on the radar binds it to slot 1, and the item keeps that
            // binding when placed.
            hold(new ItemStack(ModBlocks.MISSILE_ASSEMBLY_STATION.get()));
            AeroTestWorld.use(player, InteractionHand.MAIN_HAND, R, Direction.UP);
            // The stones must exist before the station, which is placed by using the item on the
            // top face of P.below().
            level.setBlock(P.below(), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(P.below(2), Blocks.STONE.defaultBlockState(), 3);
            AeroTestWorld.use(player, InteractionHand.MAIN_HAND, P.below(), Direction.UP);
            // Glue spanning both stones makes them one body for assembly.
            level.addFreshEntity(new SuperGlueEntity(level, new AABB(P.below()).minmax(new AABB(P.below(2)))));
            level.setBlock(LEVER, Blocks.LEVER.defaultBlockState(), 3);
            // For assembled rigs, mount a thruster and switch the lever on, which assembles the
            // glued body.
            if (assembled) {
                hold(new ItemStack(ModItems.MISSILE_THRUSTER.get()));
                AeroTestWorld.use(player, InteractionHand.MAIN_HAND, P, Direction.NORTH);
                lever();
            }

            // corner is (13, 61, -150) and last is (15, 63, -148): a 3×3×3 cube about 150 blocks
            // north, inside the 256 m range that 64 rpm gives.
            BlockPos corner = P.offset(9, -3, -150), last = corner.offset(2, 2, 2);
            List<BlockPos> cube = new ArrayList<>();
            // betweenClosed reuses one mutable position, so each must be copied.
            BlockPos.betweenClosed(corner, last).forEach(pos -> cube.add(pos.immutable()));
            cube.forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3));
            // Assembling moves the cube's blocks out of the world into a Sable sub-level, which is
            // what the radar picks up.
            target = SubLevelAssemblyHelper.assembleBlocks(level, corner, cube,
                    new BoundingBox3i(corner.getX(), corner.getY(), corner.getZ(), last.getX(), last.getY(), last.getZ()));
            // One tick lets the radar scan and track the cube before a test pulses Confirm.
            AeroTestWorld.tick(level, 1);
        }

        AirToAirMissilePylonBlockEntity pylon() {
            return (AirToAirMissilePylonBlockEntity) level.getBlockEntity(P);
        }

        MissileThrusterEntity thruster() {
            // Searches the block under P, where a mounted thruster sits; throws when no thruster
            // is there.
            return level.getEntitiesOfClass(MissileThrusterEntity.class, new AABB(P.below())).getFirst();
        }

        Vec3 targetCenter() {
            // Must use the same corner as the constructor's cube; 1.5 is half its edge, giving the
            // center (14.5, 62.5, -148.5).
            return Vec3.atLowerCornerOf(P.offset(9, -3, -150)).add(1.5, 1.5, 1.5);
        }

        void hold(ItemStack stack) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        }

        void lever() {
            // An empty hand makes the use toggle the lever instead of placing a held item; the
            // tick lets the station react to the new power.
            hold(ItemStack.EMPTY);
            AeroTestWorld.use(player, InteractionHand.MAIN_HAND, LEVER, Direction.UP);
            AeroTestWorld.tick(level, 1);
        }

        void pulse(Transmitter transmitter) {
            // Full strength for a tick, then off for a tick: one rising edge, released again so
            // the next pulse counts as a new press.
            transmitter.transmit(level, 15);
            AeroTestWorld.tick(level, 1);
            transmitter.transmit(level, 0);
            AeroTestWorld.tick(level, 1);
        }

        void fire() {
            // Confirm must come before Launch; a Launch alone does not fire.
            pulse(confirm);
            pulse(launch);
        }
    }

    private static int solidBlocks(ServerLevel level, SubLevel subLevel) {
        // Counts non-air blocks across the plot's whole bounding box, ends included; 0 means the
        // sub-level has no blocks left.
        BoundingBox3ic b = subLevel.getPlot().getBoundingBox();
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(b.minX(), b.minY(), b.minZ()), new BlockPos(b.maxX(), b.maxY(), b.maxZ()))) {
            count += level.getBlockState(pos).isAir() ? 0 : 1;
        }
        return count;
    }

    private static String key(ServerPlayer player) {
        // Key of the player's most recent message; fails with a ClassCastException if that message
        // is not translatable.
        return ((TranslatableContents) player.messages.getLast().getContents()).key();
    }
}
