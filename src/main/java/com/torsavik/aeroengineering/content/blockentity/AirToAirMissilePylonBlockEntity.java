/*
 * Holds one air-to-air missile on a pylon block, in one of three forms: a single missile item, a
 * stored contraption snapshot, or a thruster entity parked below the pylon that carries a
 * contraption built from nearby blocks. On the server each tick the mounted thruster is pinned to
 * its mount point, an assembly-station block polls redstone to assemble or restore the missile,
 * and the launch cooldown counts down. A launch either builds a physical sub-level from the
 * recorded block positions and hands it to a fresh controller thruster, or spawns a projectile
 * missile entity. The wasPowered flag, the cached thruster UUID and the recorded block positions
 * are shared by the assembly, redstone and launch paths. Every state change goes through
 * setChangedAndUpdateLoadedState so the block's LOADED property and clients stay in step with
 * hasMissile.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.content.block.AirToAirMissilePylonBlock;
import com.torsavik.aeroengineering.content.contraption.MissileContraption;
import com.torsavik.aeroengineering.content.entity.AirToAirMissileEntity;
import com.torsavik.aeroengineering.content.entity.MissileTargeting;
import com.torsavik.aeroengineering.content.entity.MissileThrusterEntity;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModEntities;
import com.torsavik.aeroengineering.registry.ModItems;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.OrientedContraptionEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class AirToAirMissilePylonBlockEntity extends BlockEntity {
    /**
     * Ticks that must pass after a launch before launch accepts another; tick lowers it by one per
     * server tick, so 20 ticks is one second.
     */
    private static final int LAUNCH_COOLDOWN_TICKS = 20;

    /**
     * Degrees per radian (180 divided by pi), used to turn atan2 results into entity yaw and
     * pitch.
     */
    private static final float RAD_TO_DEG = 57.295776F;

    /**
     * At most one item, since insertMissile stores stack.split(1).
     */
    private ItemStack missileStack = ItemStack.EMPTY;
    /**
     * Contraption snapshot; null and an empty tag both count as no snapshot in
     * hasAssembledMissile.
     */
    private CompoundTag assembledMissile;
    /**
     * World positions of the blocks captured at assembly; launch rebuilds a physical missile
     * sub-level from exactly these positions, so they must survive saves.
     */
    private List<BlockPos> physicalMissileBlocks = List.of();
    /**
     * Cached id of the thruster under the pylon; getMountedThruster validates it and replaces or
     * clears it as needed.
     */
    private @Nullable UUID mountedThrusterUuid;
    private int cooldownTicks = 0;
    private boolean wasPowered = false;
    /**
     * Radar binding; boundRadarSlot is -1 (or 0 after loading an unbound pylon) when unbound, and
     * every check treats any slot below 1 as unbound.
     */
    private @Nullable BlockPos boundRadarPos;
    private int boundRadarSlot = -1;

    public AirToAirMissilePylonBlockEntity(BlockPos pos, BlockState state) {
        // Uses the registered pylon block entity type; the second constructor lets another
        // registered type share this logic.
        super(ModBlockEntities.AIR_TO_AIR_MISSILE_PYLON.get(), pos, state);
    }

    // Constructor for subclasses
    public AirToAirMissilePylonBlockEntity(BlockEntityType<?> type,
                                           BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // -----------------------------------------------------------------------
    // State queries
    // -----------------------------------------------------------------------

    public boolean hasMissile() {
        // True for any of the three missile forms; this drives the LOADED block property and makes
        // insertMissile refuse a second missile.
        return !this.missileStack.isEmpty() || this.hasAssembledMissile() || this.hasMountedThruster();
    }

    public ItemStack getMissileStack() {
        return this.missileStack;
    }

    public boolean hasMissileItem() {
        return !this.missileStack.isEmpty();
    }

    public boolean hasAssembledMissile() {
        return this.assembledMissile != null && !this.assembledMissile.isEmpty();
    }

    /**
     * Ready when the pylon holds a snapshot itself, or when a live, unlaunched thruster reports
     * that it is assembled.
     */
    public boolean hasLaunchReadyAssembledMissile() {
        if (this.hasAssembledMissile()) {
            return true;
        }

        MissileThrusterEntity thruster = this.getMountedThruster();
        return thruster != null
                && thruster.isAlive()
                && !thruster.isLaunched()
                && thruster.isAssembled();
    }

    public boolean hasMountedThruster() {
        MissileThrusterEntity thruster = this.getMountedThruster();
        return thruster != null && thruster.isAlive() && !thruster.isLaunched();
    }

    /**
     * Discards the thruster together with its riding contraption and gives back a plain thruster
     * item, then refreshes LOADED and sends a block update.
     */
    public ItemStack removeMountedThrusterForPlayer() {
        MissileThrusterEntity thruster = this.getMountedThruster();
        if (thruster == null) return ItemStack.EMPTY;

        thruster.discardWithPassengers();
        this.mountedThrusterUuid = null;
        this.setChangedAndUpdateLoadedState();
        return new ItemStack(ModItems.MISSILE_THRUSTER.get());
    }

    /**
     * Same removal as removeMountedThrusterForPlayer, but it only marks the entity dirty and
     * leaves the block state and client sync alone.
     */
    public ItemStack removeMountedThrusterForDrop() {
        MissileThrusterEntity thruster = this.getMountedThruster();
        if (thruster == null) return ItemStack.EMPTY;

        thruster.discardWithPassengers();
        this.mountedThrusterUuid = null;
        this.setChanged();
        return new ItemStack(ModItems.MISSILE_THRUSTER.get());
    }

    public void attachMountedThruster(MissileThrusterEntity thruster) {
        // Client calls are ignored so only the server records the thruster and moves it.
        if (this.level == null || this.level.isClientSide()) return;

        this.mountedThrusterUuid = thruster.getUUID();
        this.snapMountedThrusterToPylon(thruster);
        this.setChangedAndUpdateLoadedState();
    }

    /**
     * Tries the cached UUID first (server only); a missing, dead, launched or non-thruster entity
     * clears the cache. It then searches a box 0.8 blocks around the mount point for the first
     * live unlaunched thruster and caches its id. Example: a pylon at (10,64,10) mounts at
     * (10.5,63.75,10.5), so the box spans (9.7,62.95,9.7) to (11.3,64.55,11.3). Being a query that
     * can change and dirty the saved UUID, it may mark the entity changed even when called from a
     * getter.
     */
    private @Nullable MissileThrusterEntity getMountedThruster() {
        if (this.level == null) return null;

        if (this.mountedThrusterUuid != null && this.level instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(this.mountedThrusterUuid);
            if (entity instanceof MissileThrusterEntity thruster
                    && thruster.isAlive()
                    && !thruster.isLaunched()) {
                return thruster;
            }

            this.mountedThrusterUuid = null;
            this.setChanged();
        }

        Vec3 mountPos = this.getLocalMountPosition();
        AABB searchBox = new AABB(mountPos, mountPos).inflate(0.8D);
        MissileThrusterEntity thruster = this.level.getEntitiesOfClass(MissileThrusterEntity.class, searchBox).stream()
                .filter(Entity::isAlive)
                .filter(entity -> !entity.isLaunched())
                .findFirst()
                .orElse(null);

        if (thruster != null) {
            this.mountedThrusterUuid = thruster.getUUID();
            this.setChanged();
        }

        return thruster;
    }

    public boolean tryAssembleMountedThruster() {
        return this.tryAssembleMountedThruster(null);
    }

    /**
     * Builds a contraption from blocks below the pylon and hangs it on the mounted thruster as a
     * visual passenger. Failures go to the player's action bar, or the log when player is null,
     * and leave the thruster's snapshot unset.
     */
    public boolean tryAssembleMountedThruster(@Nullable Player player) {
        if (this.level == null || this.level.isClientSide()) return false;

        MissileThrusterEntity thruster = this.getMountedThruster();
        if (thruster == null) {
            this.sendAssemblyStatus(player, "No missile thruster is mounted below the pylon.");
            return false;
        }

        // A thruster that already holds a snapshot is not assembled again.
        if (thruster.hasAssembledMissile()) {
            this.sendAssemblyStatus(player, "This missile thruster is already assembled.");
            return false;
        }

        MissileContraption contraption = new MissileContraption();
        CompoundTag tag;
        try {
            if (!contraption.assemble(this.level, this.worldPosition)) {
                this.sendAssemblyStatus(player, "No movable missile blocks were found below the pylon.");
                return false;
            }

            // Positions are recorded here so a later launch can rebuild the same blocks as a
            // physical sub-level.
            this.physicalMissileBlocks = List.copyOf(contraption.getOriginalBlockPositions());
            contraption.prepareForMissileSnapshot(this.level);
            tag = contraption.writeNBT(this.level.registryAccess(), false);
            // The snapshot drops the UUID, Pos and Motion entries, so entities later built from it
            // do not inherit them.
            tag.remove("UUID");
            tag.remove("Pos");
            tag.remove("Motion");

            // The captured blocks leave the world here; the contraption entity spawned next is
            // what shows them.
            contraption.removeBlocksFromWorld(this.level, BlockPos.ZERO);

            OrientedContraptionEntity contraptionEntity = OrientedContraptionEntity.create(
                    this.level,
                    contraption,
                    this.getInitialMissileOrientation()
            );
            contraptionEntity.setPos(thruster.getX(), thruster.getY(), thruster.getZ());
            this.level.addFreshEntity(contraptionEntity);
            // Forced riding makes the contraption move with the thruster, which
            // tickMountedThruster keeps pinned to the mount point.
            contraptionEntity.startRiding(thruster, true);
            this.snapMountedThrusterToPylon(thruster);
        } catch (AssemblyException e) {
            // AssemblyException carries its own chat component, so it is shown as-is rather than
            // through sendAssemblyStatus.
            if (player != null) {
                player.displayClientMessage(e.component, true);
            } else {
                AeroEngineering.LOGGER.info("Missile assembly failed at {}: {}", this.worldPosition, e.component.getString());
            }
            return false;
        } catch (RuntimeException e) {
            this.sendAssemblyStatus(player, "Missile assembly failed internally. See log for details.");
            AeroEngineering.LOGGER.error("Missile assembly failed at {}", this.worldPosition, e);
            return false;
        }

        // Only reached on success; the thruster, not this pylon, stores the snapshot for a mounted
        // assembly.
        thruster.setAssembledMissile(tag);
        this.setChangedAndUpdateLoadedState();
        AeroEngineering.LOGGER.info("Missile assembly succeeded at {}", this.worldPosition);
        return true;
    }

    /**
     * Reverses tryAssembleMountedThruster: each contraption passenger is moved into the pylon's
     * sub-level if needed and disassembled back into blocks. Returns false, changing nothing, when
     * no thruster is mounted or it carries no contraption passenger.
     */
    public boolean tryDisassembleMountedThruster() {
        if (this.level == null || this.level.isClientSide()) return false;

        MissileThrusterEntity thruster = this.getMountedThruster();
        if (thruster == null || thruster.isLaunched()) {
            return false;
        }

        boolean disassembled = false;
        SubLevel pylonSubLevel = Sable.HELPER.getContaining(this.level, this.worldPosition);
        // Iterates over a copy because disassembling a passenger can change the thruster's
        // passenger list.
        for (Entity passenger : List.copyOf(thruster.getPassengers())) {
            if (passenger instanceof OrientedContraptionEntity contraptionEntity) {
                moveContraptionIntoPylonSubLevel(contraptionEntity, pylonSubLevel);
                contraptionEntity.disassemble();
                disassembled = true;
            }
        }

        if (!disassembled) {
            return false;
        }

        // Clears the snapshot on both thruster and pylon, plus the recorded positions, so no later
        // launch tries to rebuild blocks that are back in the world.
        thruster.setAssembledMissile(null);
        this.assembledMissile = null;
        this.physicalMissileBlocks = List.of();
        this.setChangedAndUpdateLoadedState();
        AeroEngineering.LOGGER.info("Missile assembly restored to blocks at {}", this.worldPosition);
        return true;
    }

    /**
     * No-op when the pylon is not inside a sub-level or the entity is already in the same one;
     * otherwise pushes the entity into the pylon's sub-level so it and the pylon share one frame
     * when its blocks are placed.
     */
    private void moveContraptionIntoPylonSubLevel(OrientedContraptionEntity contraptionEntity,
                                                  @Nullable SubLevel pylonSubLevel) {
        if (pylonSubLevel == null) {
            return;
        }

        SubLevel entitySubLevel = Sable.HELPER.getContaining(contraptionEntity);
        if (entitySubLevel == pylonSubLevel) {
            return;
        }

        SubLevelHelper.pushEntityLocal(pylonSubLevel, contraptionEntity);
    }

    /**
     * Horizontal FACING values are used directly; vertical facings and blocks without FACING fall
     * back to NORTH.
     */
    private Direction getInitialMissileOrientation() {
        BlockState state = this.getBlockState();
        if (!state.hasProperty(AirToAirMissilePylonBlock.FACING)) {
            return Direction.NORTH;
        }

        Direction facing = state.getValue(AirToAirMissilePylonBlock.FACING);
        return facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
    }

    /**
     * With a player the text goes to the action bar; without one it is logged, with a "failed"
     * prefix since every caller passes a failure reason.
     */
    private void sendAssemblyStatus(@Nullable Player player, String message) {
        if (player != null) {
            player.displayClientMessage(Component.literal(message), true);
        } else {
            AeroEngineering.LOGGER.info("Missile assembly failed at {}: {}", this.worldPosition, message);
        }
    }

    public CompoundTag getAssembledMissile() {
        // Returns a copy so callers cannot change the stored tag; null when there is none.
        return this.assembledMissile == null ? null : this.assembledMissile.copy();
    }

    public void setAssembledMissile(CompoundTag assembledMissile) {
        // Setting a snapshot drops any missile item, so the two are not held together.
        this.missileStack = ItemStack.EMPTY;
        this.assembledMissile = assembledMissile == null ? null : assembledMissile.copy();
        this.setChangedAndUpdateLoadedState();
    }

    /**
     * Public entry for other code to resync the LOADED property and send a block update.
     */
    public void refreshLoadedState() {
        this.setChangedAndUpdateLoadedState();
    }

    public boolean isCoolingDown() {
        return this.cooldownTicks > 0;
    }

    // -----------------------------------------------------------------------
    // Radar binding helpers
    // -----------------------------------------------------------------------

    /**
     * Binds this pylon to an airborne radar.
     * Stores the radar position and selected slot (1-8).
     *
     * @param radarPos the bound radar's world position
     * @param slotNumber radar slot 1-8
     */
    public void bindRadar(BlockPos radarPos, int slotNumber) {
        // Out-of-range slots are ignored silently and keep any existing binding.
        if (slotNumber < 1 || slotNumber > AirborneRadarBlockEntity.MAX_BOUND_LAUNCHERS) return;

        this.boundRadarPos = radarPos.immutable();
        this.boundRadarSlot = slotNumber;
        // The binding is stored even when the radar is not loaded or not found; registration on
        // the radar side only happens on the server when its block entity is present.
        this.setChanged();

        if (this.level != null && !this.level.isClientSide()
                && this.level.getBlockEntity(this.boundRadarPos) instanceof AirborneRadarBlockEntity radar) {
            radar.registerBoundLauncher(slotNumber, this.worldPosition);
        }
    }

    /**
     * Removes this pylon from its slot on the bound radar.
     */
    public void unregisterFromBoundRadar() {
        // Leaves this pylon's own binding fields untouched; clearRadarBinding resets them.
        if (this.level == null || this.level.isClientSide()
                || this.boundRadarPos == null
                || this.boundRadarSlot < 1) {
            return;
        }

        if (this.level.getBlockEntity(this.boundRadarPos) instanceof AirborneRadarBlockEntity radar) {
            radar.unregisterBoundLauncher(this.boundRadarSlot, this.worldPosition);
        }
    }

    /**
     * Clears the radar binding if it points at the given radar position.
     */
    public void clearRadarBinding(BlockPos radarPos) {
        // Only clears when the binding points at this exact radar position, so a stale call from
        // another radar does nothing.
        if (this.boundRadarPos != null && this.boundRadarPos.equals(radarPos)) {
            this.boundRadarPos = null;
            this.boundRadarSlot = -1;
            this.setChangedAndUpdateLoadedState();
        }
    }

    /** Returns the bound radar position, or null if unbound. */
    public @Nullable BlockPos getBoundRadarPos() {
        return boundRadarPos;
    }

    /** Returns the bound radar slot number (1-8), or -1 if unbound. */
    public int getBoundRadarSlot() {
        return boundRadarSlot;
    }

    // -----------------------------------------------------------------------
    // Redstone handling
    // -----------------------------------------------------------------------

    /**
     * Records an existing redstone signal so a launch only fires on a later
     * off-to-on transition.
     */
    public void setInitialPoweredState(boolean powered) {
        // Also runs when level is null, so a state can be recorded before the block entity joins a
        // level.
        if (this.level != null && this.level.isClientSide()) return;

        this.wasPowered = powered;
        this.setChanged();
    }

    /**
     * Launches only on an off-to-on change: false then true fires once; true then true does
     * nothing; true then false just records the new level.
     */
    public void handleRedstoneSignal(boolean powered) {
        if (this.level == null || this.level.isClientSide()) return;

        boolean risingEdge = powered && !this.wasPowered;
        this.wasPowered = powered;
        this.setChanged();

        if (risingEdge) {
            this.launch(null);
        }
    }

    /**
     * Both edges act here: turning on assembles the mounted missile, turning off restores it to
     * blocks. It shares wasPowered with handleRedstoneSignal, so both read one recorded level.
     */
    public void handleAssemblyRedstoneSignal(boolean powered) {
        if (this.level == null || this.level.isClientSide()) return;

        if (powered == this.wasPowered) return;
        this.wasPowered = powered;
        this.setChanged();

        if (powered) {
            AeroEngineering.LOGGER.info("Missile assembly redstone on at {}", this.worldPosition);
            this.tryAssembleMountedThruster();
        } else {
            AeroEngineering.LOGGER.info("Missile assembly redstone off at {}", this.worldPosition);
            this.tryDisassembleMountedThruster();
        }
    }

    /**
     * Polled every tick, but only assembly-station blocks react; other blocks using this entity
     * get no redstone polling from here.
     */
    private void tickRedstoneSignal(BlockState state) {
        if (this.level == null || this.level.isClientSide()) return;

        boolean powered = this.level.hasNeighborSignal(this.worldPosition);
        if (ModBlocks.MISSILE_ASSEMBLY_STATION.has(state)) {
            this.handleAssemblyRedstoneSignal(powered);
        }
    }

    // -----------------------------------------------------------------------
    // Tick
    // -----------------------------------------------------------------------

    public static void tick(Level level, BlockPos pos, BlockState state, AirToAirMissilePylonBlockEntity be) {
        // All work is server-only: thruster pinning first, then redstone, then the cooldown.
        if (level.isClientSide()) return;

        be.tickMountedThruster();

        // Redstone signal detection
        be.tickRedstoneSignal(state);

        if (be.cooldownTicks > 0) {
            be.cooldownTicks--;
            // Marked dirty on each decrement so the remaining cooldown is saved.
            be.setChanged();
        }
    }

    /**
     * Re-snaps the thruster every tick, resetting its position and zeroing its velocity, so it
     * cannot drift away from the mount point.
     */
    private void tickMountedThruster() {
        MissileThrusterEntity thruster = this.getMountedThruster();
        if (thruster == null || thruster.isLaunched()) {
            return;
        }

        this.snapMountedThrusterToPylon(thruster);
    }

    // -----------------------------------------------------------------------
    // Placement and extraction
    // -----------------------------------------------------------------------

    public boolean insertMissile(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (!stack.is(ModItems.AIR_TO_AIR_MISSILE.get())) return false;
        if (this.hasMissile()) return false;

        this.assembledMissile = null;
        this.missileStack = stack.split(1);
        this.setChangedAndUpdateLoadedState();
        return true;
    }

    /**
     * Only removes the item form; snapshots and mounted thrusters have their own removal paths.
     */
    public ItemStack removeMissile() {
        if (!this.hasMissileItem()) return ItemStack.EMPTY;

        ItemStack result = this.missileStack;
        this.missileStack = ItemStack.EMPTY;
        this.setChangedAndUpdateLoadedState();
        return result;
    }

    /**
     * Same as removeMissile but only marks the entity dirty, without updating LOADED or sending a
     * block update.
     */
    public ItemStack removeMissileForDrop() {
        if (!this.hasMissileItem()) return ItemStack.EMPTY;

        ItemStack result = this.missileStack;
        this.missileStack = ItemStack.EMPTY;
        this.setChanged();
        return result;
    }

    // -----------------------------------------------------------------------
    // Launch
    // -----------------------------------------------------------------------

    public boolean launch(@Nullable Player player) {
        return this.launch(player, null);
    }

    /**
     * Needs a missile item or a snapshot (the pylon's own first, else the thruster's), no active
     * cooldown and a FACING property. A forced target sub-level skips the target search. Every
     * successful launch sets the 20-tick cooldown and clears the pylon's missile state.
     */
    public boolean launch(@Nullable Player player, @Nullable UUID forcedTargetSubLevel) {
        if (this.level == null || this.level.isClientSide()) return false;
        if (this.cooldownTicks > 0) return false;

        MissileThrusterEntity mountedThruster = this.getMountedThruster();

        CompoundTag assembledForLaunch = this.getAssembledMissile();
        if (assembledForLaunch == null && mountedThruster != null && mountedThruster.hasAssembledMissile()) {
            assembledForLaunch = mountedThruster.getAssembledMissile();
        }
        if (!this.hasMissileItem() && assembledForLaunch == null) return false;

        BlockState state = this.getBlockState();
        if (!state.hasProperty(AirToAirMissilePylonBlock.FACING)) return false;

        Direction facing = state.getValue(AirToAirMissilePylonBlock.FACING);
        LaunchTransform launch = this.getLaunchTransform(facing);
        // A near-zero direction would give the missile no heading, so the launch is refused.
        if (launch.direction().lengthSqr() < 1.0E-6D) return false;

        UUID targetSubLevel = forcedTargetSubLevel != null
                ? forcedTargetSubLevel
                : this.findLaunchTarget(player, launch.position(), launch.direction());

        // Physical branch: the assembled thruster's blocks become a real sub-level steered by a
        // fresh controller thruster created in that sub-level's level; the parked thruster is then
        // discarded.
        if (mountedThruster != null && mountedThruster.hasAssembledMissile()) {
            ServerSubLevel physicalMissile = this.assemblePhysicalMissileForLaunch(mountedThruster);
            if (physicalMissile == null) {
                return false;
            }

            ServerLevel missileLevel = physicalMissile.getLevel();
            MissileThrusterEntity controller = new MissileThrusterEntity(ModEntities.MISSILE_THRUSTER.get(), missileLevel);
            controller.setAssembledMissile(assembledForLaunch);
            controller.launchPhysicalMissile(physicalMissile, launch.direction(),
                    launch.initialVelocity(), player, null);
            controller.setTargetSubLevel(targetSubLevel);
            boolean addedController = missileLevel.addFreshEntity(controller);
            mountedThruster.discard();
            AeroEngineering.LOGGER.info(
                    "Launched physical missile at {} with controller {} in level {} target {} added {} removed {} pos {} physical {}",
                    this.worldPosition,
                    controller.getUUID(),
                    missileLevel.dimension().location(),
                    targetSubLevel == null ? "none" : targetSubLevel,
                    addedController,
                    controller.isRemoved(),
                    controller.position(),
                    controller.isPhysicalMissile());

            this.mountedThrusterUuid = null;
            this.missileStack = ItemStack.EMPTY;
            this.assembledMissile = null;
            this.physicalMissileBlocks = List.of();
            this.cooldownTicks = LAUNCH_COOLDOWN_TICKS;
            this.setChangedAndUpdateLoadedState();
            return true;
        } else {
            AirToAirMissileEntity missile = AirToAirMissileEntity.createForLaunch(
                    this.level, launch.position(), launch.direction(),
                    launch.initialVelocity(), player);
            missile.setTargetSubLevel(targetSubLevel);
            missile.setAssembledMissile(assembledForLaunch);
            this.level.addFreshEntity(missile);

            this.missileStack = ItemStack.EMPTY;
            this.assembledMissile = null;
            this.cooldownTicks = LAUNCH_COOLDOWN_TICKS;
            this.setChangedAndUpdateLoadedState();
            return true;
        }
    }

    /**
     * Returns null when the level is not a ServerLevel, no positions were recorded, no contraption
     * passenger could be disassembled, or sub-level assembly throws. Disassembly must come first
     * so the recorded blocks exist in the world again before assembleBlocks gathers them. The
     * first recorded position is the anchor.
     */
    private @Nullable ServerSubLevel assemblePhysicalMissileForLaunch(MissileThrusterEntity thruster) {
        if (!(this.level instanceof ServerLevel serverLevel) || this.physicalMissileBlocks.isEmpty()) {
            return null;
        }

        if (!this.disassembleMountedVisualForPhysicalLaunch(thruster)) {
            return null;
        }

        BoundingBox3i bounds = boundsOf(this.physicalMissileBlocks);
        BlockPos anchor = this.physicalMissileBlocks.getFirst();
        try {
            return SubLevelAssemblyHelper.assembleBlocks(serverLevel, anchor, this.physicalMissileBlocks, bounds);
        } catch (RuntimeException e) {
            AeroEngineering.LOGGER.error("Failed to assemble physical missile at {}", this.worldPosition, e);
            return null;
        }
    }

    /**
     * Same passenger loop as tryDisassembleMountedThruster but without touching any stored state;
     * the caller decides what to clear.
     */
    private boolean disassembleMountedVisualForPhysicalLaunch(MissileThrusterEntity thruster) {
        boolean disassembled = false;
        SubLevel pylonSubLevel = Sable.HELPER.getContaining(this.level, this.worldPosition);
        for (Entity passenger : List.copyOf(thruster.getPassengers())) {
            if (passenger instanceof OrientedContraptionEntity contraptionEntity) {
                moveContraptionIntoPylonSubLevel(contraptionEntity, pylonSubLevel);
                contraptionEntity.disassemble();
                disassembled = true;
            }
        }
        return disassembled;
    }

    /**
     * Inclusive min/max box over the positions; the list must not be empty because getFirst is
     * used. Example: (1,5,2) and (3,4,2) give (1,4,2) to (3,5,2).
     */
    private static BoundingBox3i boundsOf(List<BlockPos> positions) {
        BlockPos first = positions.getFirst();
        int minX = first.getX();
        int minY = first.getY();
        int minZ = first.getZ();
        int maxX = first.getX();
        int maxY = first.getY();
        int maxZ = first.getZ();

        for (BlockPos pos : positions) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }

        return new BoundingBox3i(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Discards contraption passengers outright instead of placing their blocks back.
     */
    private void discardMountedVisualContraption(MissileThrusterEntity thruster) {
        for (Entity passenger : List.copyOf(thruster.getPassengers())) {
            if (passenger instanceof OrientedContraptionEntity) {
                passenger.discard();
            }
        }
    }

    /**
     * Rebuilds a contraption entity from a copy of the snapshot, turns it to face the thruster's
     * motion and rides it on the thruster. Nothing happens without a level or with a null or empty
     * snapshot.
     */
    private void createFlyingVisualContraption(MissileThrusterEntity thruster,
                                               @Nullable CompoundTag assembledForLaunch) {
        if (this.level == null || assembledForLaunch == null || assembledForLaunch.isEmpty()) {
            return;
        }

        Contraption contraption = Contraption.fromNBT(this.level, assembledForLaunch.copy(), false);
        OrientedContraptionEntity contraptionEntity = OrientedContraptionEntity.create(
                this.level,
                contraption,
                this.getInitialMissileOrientation()
        );
        contraptionEntity.setPos(thruster.getX(), thruster.getY(), thruster.getZ());
        this.alignContraptionToVelocity(contraptionEntity, thruster.getDeltaMovement());
        this.level.addFreshEntity(contraptionEntity);
        contraptionEntity.startRiding(thruster, true);
    }

    /**
     * Speeds whose squared length is under 1.0E-6 (below 0.001 per tick) leave the orientation as
     * it is. Yaw is atan2(x, z) and pitch the angle above the horizontal: velocity (1,0,0) gives
     * yaw 90 and pitch 0, and (0,1,0) gives pitch 90. Setting the previous values too avoids
     * interpolating from the old heading.
     */
    private void alignContraptionToVelocity(OrientedContraptionEntity contraptionEntity, Vec3 velocity) {
        if (velocity.lengthSqr() < 1.0E-6D) {
            return;
        }

        Vec3 direction = velocity.normalize();
        float yaw = (float) (Math.atan2(direction.x, direction.z) * RAD_TO_DEG);
        float pitch = (float) (Math.atan2(
                direction.y,
                Math.sqrt(direction.x * direction.x + direction.z * direction.z)
        ) * RAD_TO_DEG);

        contraptionEntity.prevYaw = yaw;
        contraptionEntity.targetYaw = yaw;
        contraptionEntity.yaw = yaw;
        contraptionEntity.prevPitch = pitch;
        contraptionEntity.pitch = pitch;
    }

    /**
     * Half a block under the pylon's own block, in the pylon's own coordinates: 0.75 below its
     * center.
     */
    private Vec3 getLocalMountPosition() {
        return Vec3.atCenterOf(this.worldPosition).add(0.0D, -0.75D, 0.0D);
    }

    private void snapMountedThrusterToPylon(MissileThrusterEntity thruster) {
        Vec3 mountPos = this.getLocalMountPosition();
        thruster.setPos(mountPos.x, mountPos.y, mountPos.z);
        thruster.setDeltaMovement(Vec3.ZERO);
        this.updateMountedContraptionRotation(thruster);
    }

    /**
     * Yaw comes from FACING via toYRot (SOUTH 0, WEST 90, NORTH 180, EAST 270), with vertical
     * facings treated as NORTH; pitch is forced level. Previous values keep the old angles so the
     * turn interpolates.
     */
    private void updateMountedContraptionRotation(MissileThrusterEntity thruster) {
        BlockState state = this.getBlockState();
        if (!state.hasProperty(AirToAirMissilePylonBlock.FACING)) {
            return;
        }

        Direction facing = state.getValue(AirToAirMissilePylonBlock.FACING);
        float yaw = facing.getAxis().isHorizontal() ? facing.toYRot() : Direction.NORTH.toYRot();

        for (Entity passenger : thruster.getPassengers()) {
            if (passenger instanceof OrientedContraptionEntity contraptionEntity) {
                contraptionEntity.prevYaw = contraptionEntity.yaw;
                contraptionEntity.targetYaw = yaw;
                contraptionEntity.yaw = yaw;
                contraptionEntity.prevPitch = contraptionEntity.pitch;
                contraptionEntity.pitch = 0.0F;
            }
        }
    }

    /**
     * Pairs the pylon-local launch point and heading with their world projections, the velocity
     * inherited from a moving sub-level, and the sub-level itself.
     */
    private record LaunchTransform(Vec3 localPosition, Vec3 localDirection, Vec3 position, Vec3 direction,
                                   Vec3 initialVelocity, @Nullable SubLevel subLevel) {
        public @Nullable SubLevel subLevel() {
            return this.subLevel;
        }
    }

    /**
     * Starts 0.85 blocks out from the block center along the horizontal facing: facing EAST at
     * (10,64,10) gives (11.35,64.5,10.5). The point and the point one block ahead are both
     * projected out of any containing sub-level, so their difference is the heading rotated with
     * that sub-level.
     */
    private LaunchTransform getLaunchTransform(Direction facing) {
        Vec3 localDirection = this.getHorizontalLaunchDirection(facing);
        Vec3 localPosition = Vec3.atCenterOf(this.worldPosition).add(localDirection.scale(0.85D));

        if (this.level == null || localDirection.lengthSqr() < 1.0E-6D) {
            return new LaunchTransform(localPosition, localDirection, localPosition, localDirection, Vec3.ZERO, null);
        }

        SubLevel subLevel = Sable.HELPER.getContaining(this.level, localPosition);
        Vec3 projectedPosition = Sable.HELPER.projectOutOfSubLevel(this.level, localPosition);
        Vec3 projectedFront = Sable.HELPER.projectOutOfSubLevel(this.level, localPosition.add(localDirection));
        Vec3 projectedDirection = projectedFront.subtract(projectedPosition);
        // A degenerate projected heading falls back to the local one before normalizing.
        if (projectedDirection.lengthSqr() < 1.0E-6D) {
            projectedDirection = localDirection;
        }

        return new LaunchTransform(
                localPosition,
                localDirection,
                projectedPosition,
                projectedDirection.normalize(),
                this.getInheritedLaunchVelocity(localPosition),
                subLevel
        );
    }

    /**
     * Sable reports velocity in meters per second; dividing by 20 ticks per second gives blocks
     * per tick, so 40 m/s becomes 2 per tick.
     */
    private Vec3 getInheritedLaunchVelocity(Vec3 localPosition) {
        if (this.level == null) {
            return Vec3.ZERO;
        }

        Vector3d velocityMetersPerSecond = Sable.HELPER.getVelocity(
                this.level,
                new Vector3d(localPosition.x, localPosition.y, localPosition.z),
                new Vector3d()
        );
        return new Vec3(
                velocityMetersPerSecond.x / 20.0D,
                velocityMetersPerSecond.y / 20.0D,
                velocityMetersPerSecond.z / 20.0D
        );
    }

    /**
     * Vertical facings fall back to NORTH, giving (0,0,-1); horizontal facings give a unit step on
     * X or Z.
     */
    private Vec3 getHorizontalLaunchDirection(Direction facing) {
        if (facing.getAxis().isVertical()) {
            facing = Direction.NORTH;
        }

        return new Vec3(facing.getStepX(), 0, facing.getStepZ()).normalize();
    }

    /**
     * Searches up to 512 blocks from the launch point. The radar structure id of the sub-level
     * carrying this pylon is passed as the exclusion, so the search can skip the craft the pylon
     * sits on.
     */
    private @Nullable UUID findLaunchTarget(@Nullable Player owner, Vec3 origin, Vec3 launchDir) {
        if (this.level == null) return null;

        final double maxRange = 512.0D;
        final double minDot = -1.0D;
        UUID excluded = null;

        if (this.level != null) {
            SubLevel ownSubLevel = Sable.HELPER.getContaining(this.level, this.worldPosition);
            excluded = ownSubLevel == null ? null : MissileTargeting.getRadarStructureId(ownSubLevel);
        }

        return MissileTargeting.findSableStructureTarget(this.level, origin, launchDir, maxRange, minDot, excluded);
    }

    // -----------------------------------------------------------------------
    // Block state update helpers
    // -----------------------------------------------------------------------

    private void setChangedAndUpdateLoadedState() {
        this.setChanged();

        if (this.level == null) return;

        BlockState state = this.getBlockState();
        if (!state.hasProperty(AirToAirMissilePylonBlock.LOADED)) return;

        boolean loaded = this.hasMissile();
        if (state.getValue(AirToAirMissilePylonBlock.LOADED) != loaded) {
            this.level.setBlock(this.worldPosition, state.setValue(AirToAirMissilePylonBlock.LOADED, loaded), Block.UPDATE_ALL);
        } else {
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    // -----------------------------------------------------------------------
    // NBT persistence
    // -----------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Optional fields are written only when set; cooldown and powered state are always
        // written.
        super.saveAdditional(tag, registries);

        if (!this.missileStack.isEmpty()) {
            tag.put("Missile", this.missileStack.save(registries));
        }

        if (this.hasAssembledMissile()) {
            tag.put("AssembledMissile", this.assembledMissile.copy());
        }

        if (!this.physicalMissileBlocks.isEmpty()) {
            // Positions are flattened as x,y,z triples: (1,2,3) and (4,5,6) become [1,2,3,4,5,6].
            int[] blocks = new int[this.physicalMissileBlocks.size() * 3];
            for (int i = 0; i < this.physicalMissileBlocks.size(); i++) {
                BlockPos pos = this.physicalMissileBlocks.get(i);
                int offset = i * 3;
                blocks[offset] = pos.getX();
                blocks[offset + 1] = pos.getY();
                blocks[offset + 2] = pos.getZ();
            }
            tag.putIntArray("PhysicalMissileBlocks", blocks);
        }

        if (this.mountedThrusterUuid != null) {
            tag.putUUID("MountedThruster", this.mountedThrusterUuid);
        }

        tag.putInt("Cooldown", this.cooldownTicks);
        tag.putBoolean("WasPowered", this.wasPowered);

        // The binding is saved only when both position and slot are valid.
        if (this.boundRadarPos != null && this.boundRadarSlot >= 1) {
            tag.put("BoundRadar", NbtUtils.writeBlockPos(this.boundRadarPos));
            tag.putInt("BoundRadarSlot", this.boundRadarSlot);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Every field is reset when its key is absent, so loading fully replaces earlier state.
        super.loadAdditional(tag, registries);

        if (tag.contains("Missile")) {
            this.missileStack = ItemStack.parseOptional(registries, tag.getCompound("Missile"));
        } else {
            this.missileStack = ItemStack.EMPTY;
        }

        this.assembledMissile = tag.contains("AssembledMissile")
                ? tag.getCompound("AssembledMissile").copy()
                : null;

        // A missing key yields an empty array; arrays shorter than 3 or not a multiple of 3 are
        // dropped and yield no positions.
        int[] blocks = tag.getIntArray("PhysicalMissileBlocks");
        if (blocks.length >= 3 && blocks.length % 3 == 0) {
            List<BlockPos> positions = new ArrayList<>(blocks.length / 3);
            for (int i = 0; i < blocks.length; i += 3) {
                positions.add(new BlockPos(blocks[i], blocks[i + 1], blocks[i + 2]));
            }
            this.physicalMissileBlocks = List.copyOf(positions);
        } else {
            this.physicalMissileBlocks = List.of();
        }

        this.mountedThrusterUuid = tag.hasUUID("MountedThruster") ? tag.getUUID("MountedThruster") : null;

        this.cooldownTicks = tag.getInt("Cooldown");
        this.wasPowered = tag.getBoolean("WasPowered");

        this.boundRadarPos = NbtUtils.readBlockPos(tag, "BoundRadar").orElse(null);
        // An absent slot reads as 0, which the checks against 1 treat as unbound just like -1.
        this.boundRadarSlot = tag.getInt("BoundRadarSlot");
    }
}
