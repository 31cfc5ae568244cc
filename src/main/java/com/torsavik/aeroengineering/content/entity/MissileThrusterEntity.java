/*
 * Drives a missile entity from loading to impact: unlaunched, it sits still, holds an
 * assembled-missile tag and carries one contraption passenger; once launched, it flies in one of
 * two modes. In the kinematic mode the entity moves itself each tick, ray-testing blocks and
 * entities along its step. In the physical mode it acts as a controller for a Sable sub-level
 * rigid body, reading the body's velocity and pushing linear and angular velocity deltas so the
 * body follows the guided course. Both modes share the same guidance (toward a target entity or a
 * target sub-level), fuel-limited thrust, speed cap, arming delays, contact and proximity fuses,
 * and explosion path. While flying, it force-loads its current chunk, its next chunk and the
 * target's chunk, with release logic that keeps a chunk forced while another slot still claims it.
 */
package com.torsavik.aeroengineering.content.entity;

import com.torsavik.aeroengineering.AeroEngineering;
import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.content.blockentity.AirToAirMissilePylonBlockEntity;
import com.torsavik.aeroengineering.registry.ModEntities;
import com.torsavik.aeroengineering.registry.ModItems;
import com.simibubi.create.content.contraptions.OrientedContraptionEntity;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Launch and assembly state live in synched entity data so clients can see them; fuel, life,
 * distance, target ids and forced-chunk slots are plain server-side fields. The forced-chunk
 * fields are not written to NBT, so a freshly loaded instance starts with every slot unclaimed.
 */
public class MissileThrusterEntity extends Entity {
    /**
     * Mirrors hasAssembledMissile(); it is written only by setAssembledMissile and
     * readAdditionalSaveData, so clients never need the tag itself to know the thruster is loaded.
     */
    private static final EntityDataAccessor<Boolean> ASSEMBLED = SynchedEntityData.defineId(
            MissileThrusterEntity.class,
            EntityDataSerializers.BOOLEAN
    );
    /**
     * Gates all flight logic in tick(); once true, hurt() ignores damage so an in-flight missile
     * cannot be broken into an item.
     */
    private static final EntityDataAccessor<Boolean> LAUNCHED = SynchedEntityData.defineId(
            MissileThrusterEntity.class,
            EntityDataSerializers.BOOLEAN
    );

    /**
     * Fuses ignore hits until lifeTicks reaches this. Because tick() increments lifeTicks before
     * any movement, the first flight tick is tick 1, and ticks 5 onward are armed.
     */
    private static final int ARM_TICKS = 5;
    /**
     * For the first ten life ticks, kinematic collisions are passed through and the owner cannot
     * be hit, letting the missile clear its launcher.
     */
    private static final int LAUNCH_CLEAR_TICKS = 10;
    /**
     * Guidance runs only while lifeTicks > 10, so the first steered tick is tick 11 and the
     * missile flies straight off the rail until then.
     */
    private static final int GUIDANCE_DELAY_TICKS = 10;
    /**
     * Compared with flightDistance, the running sum of per-tick speeds in blocks.
     */
    private static final double MAX_FLIGHT_DISTANCE = 768.0;
    /**
     * Proximity radius in blocks, measured from missile center to entity bounding-box center.
     */
    private static final double PROXIMITY_FUSE_RADIUS = 3.0;
    /**
     * Blocks per tick; the physical launch multiplies by 20, giving 30 blocks per second for the
     * rigid body.
     */
    private static final double INITIAL_SPEED = 1.5;
    /**
     * Lead applied to the target's velocity: aim = target center + target motion × min(30,
     * distance / speed) × 0.65. At 60 blocks and speed 3 that is min(30, 20) × 0.65 = 13 ticks of
     * target motion.
     */
    private static final double GUIDANCE_LEAD_FACTOR = 0.65;
    private static final double MAX_LEAD_TICKS = 30.0;
    /**
     * Added downward each kinematic tick only; the physical mode leaves gravity to the physics
     * engine.
     */
    private static final double MICRO_GRAVITY = 0.01;
    /**
     * One range used for three things: target validity, the radar-id search radius and the render
     * distance.
     */
    private static final double MAX_TARGET_DISTANCE = 1024.0;
    /**
     * The sub-level contact fuse is sampled only while the missile center is within 100 blocks of
     * the target structure's center.
     */
    private static final double CONTACT_FUSE_TARGET_RANGE = 100.0;
    /**
     * Spacing of nose sample points along a segment; a 1-block segment gives 4 intervals and 5
     * points.
     */
    private static final double NOSE_CONTACT_SAMPLE_STEP = 0.25;
    /**
     * Base direct-hit damage, multiplied by the assembled block count in getDirectDamage.
     */
    private static final float DIRECT_DAMAGE = 18.0F;
    /**
     * Degrees per radian (180 / π), used to turn atan2 results into yaw and pitch.
     */
    private static final float RAD_TO_DEG = 57.295776F;

    /**
     * NBT of the assembled missile; the size of its "Blocks" list scales explosion power and
     * direct damage. It is copied on every set and get so outside edits never reach the stored
     * tag.
     */
    @Nullable
    private CompoundTag assembledMissile;
    @Nullable
    private UUID ownerUuid;
    @Nullable
    private UUID targetUuid;
    /**
     * Either a sub-level UUID or a radar id; getTargetSubLevel tries the direct UUID first, then a
     * radar search.
     */
    @Nullable
    private UUID targetSubLevelUuid;
    /**
     * Non-null exactly while the entity is controlling a physical sub-level;
     * destroyPhysicalSubLevel clears it, which switches later ticks out of physical mode.
     */
    @Nullable
    private UUID physicalSubLevelUuid;
    /**
     * Nose direction in the sub-level's local frame, captured at launch so the current world-space
     * nose can be recovered from the body's pose; defaults to +Z.
     */
    private double physicalForwardLocalX = 0.0;
    private double physicalForwardLocalY = 0.0;
    private double physicalForwardLocalZ = 1.0;
    /**
     * Three forced-chunk slots (current, next, target), each a flag plus chunk coordinates. Two
     * slots may name the same chunk, so a release only unforces a chunk when no other slot still
     * claims it.
     */
    private boolean hasForcedMissileChunk = false;
    private int forcedMissileChunkX = 0;
    private int forcedMissileChunkZ = 0;
    private boolean hasForcedMissileNextChunk = false;
    private int forcedMissileNextChunkX = 0;
    private int forcedMissileNextChunkZ = 0;
    private boolean hasForcedTargetChunk = false;
    private int forcedTargetChunkX = 0;
    private int forcedTargetChunkZ = 0;
    /**
     * Set first thing in explodeAndDiscard so a second fuse or the removal path cannot explode
     * twice.
     */
    private boolean exploded = false;
    private int lifeTicks = 0;
    /**
     * Counts remaining thrust ticks; each tick with fuel adds the configured acceleration and
     * decrements it, and at zero the missile coasts.
     */
    private int fuelTicks = ModConfigs.SERVER.missileFuelTicks.get();
    private double flightDistance = 0.0;
    /**
     * Throttles the unresolved-radar-target log to at most once per 40 ticks.
     */
    private int unresolvedTargetLogCooldown = 0;
    /**
     * Recorded by findNoseBlockContact at the block the nose touched, and later used to centre
     * structure damage on that block in the struck sub-level's own coordinates.
     */
    @Nullable
    private UUID lastNoseHitSubLevelUuid;
    @Nullable
    private BlockPos lastNoseHitBlockPos;

    /**
     * Gravity is switched off because tick() computes all motion itself.
     */
    public MissileThrusterEntity(EntityType<? extends MissileThrusterEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    public MissileThrusterEntity(Level level, double x, double y, double z) {
        this(ModEntities.MISSILE_THRUSTER.get(), level);
        this.setPos(x, y, z);
    }

    /**
     * An empty tag counts as not assembled, matching the ASSEMBLED flag.
     */
    public boolean hasAssembledMissile() {
        return this.assembledMissile != null && !this.assembledMissile.isEmpty();
    }

    public boolean isAssembled() {
        return this.entityData.get(ASSEMBLED);
    }

    /**
     * Stores a copy and updates ASSEMBLED in the same call, so the flag and the tag never
     * disagree.
     */
    public void setAssembledMissile(@Nullable CompoundTag assembledMissile) {
        this.assembledMissile = assembledMissile == null ? null : assembledMissile.copy();
        this.entityData.set(ASSEMBLED, this.hasAssembledMissile());
    }

    @Nullable
    public CompoundTag getAssembledMissile() {
        return this.assembledMissile == null ? null : this.assembledMissile.copy();
    }

    public boolean isLaunched() {
        return this.entityData.get(LAUNCHED);
    }

    public boolean isPhysicalMissile() {
        return this.physicalSubLevelUuid != null;
    }

    public void setTargetSubLevel(@Nullable UUID targetSubLevelUuid) {
        this.targetSubLevelUuid = targetSubLevelUuid;
    }

    public void launchAsMissile(Vec3 launchPos, Vec3 launchDir, @Nullable Entity owner, @Nullable Entity target) {
        this.launchAsMissile(launchPos, launchDir, Vec3.ZERO, owner, target);
    }

    /**
     * Resets every flight counter so a reused thruster starts fresh. targetSubLevelUuid is cleared
     * here, so a sub-level target must be set with setTargetSubLevel after this call, not before.
     */
    public void launchAsMissile(Vec3 launchPos, Vec3 launchDir, Vec3 inheritedVelocity, @Nullable Entity owner, @Nullable Entity target) {
        Vec3 dir = launchDir.normalize();
        this.entityData.set(LAUNCHED, true);
        this.lifeTicks = 0;
        this.fuelTicks = ModConfigs.SERVER.missileFuelTicks.get();
        this.flightDistance = 0.0;
        this.exploded = false;
        this.ownerUuid = owner == null ? null : owner.getUUID();
        this.targetUuid = target == null ? null : target.getUUID();
        this.targetSubLevelUuid = null;
        this.setNoGravity(true);
        this.setPos(launchPos.x, launchPos.y, launchPos.z);
        // Launcher velocity is added after scaling: direction (0,0,1) with inherited (0.5,0,0)
        // gives (0.5,0,1.5) per tick.
        this.setDeltaMovement(dir.scale(INITIAL_SPEED).add(inheritedVelocity));
        this.updateVisualRotation();
        MissileVisualEffects.playLaunchSound(this.level(), launchPos);
    }

    public void launchPhysicalMissile(ServerSubLevel subLevel, Vec3 launchDir, @Nullable Entity owner, @Nullable Entity target) {
        this.launchPhysicalMissile(subLevel, launchDir, Vec3.ZERO, owner, target);
    }

    /**
     * Turns this entity into the controller of the given sub-level; the rest of the flight is
     * steered by velocity impulses on that body.
     */
    public void launchPhysicalMissile(ServerSubLevel subLevel, Vec3 launchDir, Vec3 inheritedVelocity, @Nullable Entity owner, @Nullable Entity target) {
        Vec3 dir = launchDir.normalize();
        Vec3 initialVelocity = dir.scale(INITIAL_SPEED).add(inheritedVelocity);
        this.entityData.set(LAUNCHED, true);
        this.lifeTicks = 0;
        this.fuelTicks = ModConfigs.SERVER.missileFuelTicks.get();
        this.flightDistance = 0.0;
        this.exploded = false;
        this.ownerUuid = owner == null ? null : owner.getUUID();
        this.targetUuid = target == null ? null : target.getUUID();
        this.targetSubLevelUuid = null;
        this.physicalSubLevelUuid = subLevel.getUniqueId();
        this.setNoGravity(true);
        // Position is moved to the sub-level center before the forward axis is captured and chunks
        // are forced, since both read the current position and pose.
        this.syncToPhysicalSubLevel(subLevel);
        this.setPhysicalForwardLocal(subLevel, dir);
        this.setDeltaMovement(initialVelocity);
        // Runs after setDeltaMovement because the next-chunk prediction is position plus delta
        // movement.
        this.forceCurrentMissileChunk();
        RigidBodyHandle handle = RigidBodyHandle.of(subLevel);
        // With no handle the body gets no launch impulse, and the next physical tick discards the
        // missile when it finds no valid handle.
        if (handle != null) {
            // Rigid body velocities are per second, entity motion is per tick.
            handle.addLinearAndAngularVelocity(
                    new Vector3d(initialVelocity.x * 20.0, initialVelocity.y * 20.0, initialVelocity.z * 20.0),
                    new Vector3d()
            );
        }

        this.updateVisualRotation();
        MissileVisualEffects.playLaunchSound(this.level(), this.position());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ASSEMBLED, false);
        builder.define(LAUNCHED, false);
    }

    /**
     * Missing keys fall back to defaults: fuel to the configured value, the forward axis to +Z,
     * and everything else to zero, false or null.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.assembledMissile = tag.contains("AssembledMissile") ? tag.getCompound("AssembledMissile").copy() : null;
        this.entityData.set(ASSEMBLED, this.hasAssembledMissile());
        this.entityData.set(LAUNCHED, tag.getBoolean("Launched"));
        this.exploded = tag.getBoolean("Exploded");
        this.lifeTicks = tag.getInt("LifeTicks");
        this.fuelTicks = tag.contains("FuelTicks") ? tag.getInt("FuelTicks") : ModConfigs.SERVER.missileFuelTicks.get();
        this.flightDistance = tag.getDouble("FlightDistance");
        this.ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.targetUuid = tag.hasUUID("Target") ? tag.getUUID("Target") : null;
        this.targetSubLevelUuid = tag.hasUUID("TargetSubLevel") ? tag.getUUID("TargetSubLevel") : null;
        this.physicalSubLevelUuid = tag.hasUUID("PhysicalSubLevel") ? tag.getUUID("PhysicalSubLevel") : null;
        this.physicalForwardLocalX = tag.contains("PhysicalForwardLocalX") ? tag.getDouble("PhysicalForwardLocalX") : 0.0;
        this.physicalForwardLocalY = tag.contains("PhysicalForwardLocalY") ? tag.getDouble("PhysicalForwardLocalY") : 0.0;
        this.physicalForwardLocalZ = tag.contains("PhysicalForwardLocalZ") ? tag.getDouble("PhysicalForwardLocalZ") : 1.0;
    }

    /**
     * The forward axis is written only alongside the physical sub-level id because it means
     * nothing without that body.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.assembledMissile != null) {
            tag.put("AssembledMissile", this.assembledMissile.copy());
        }

        tag.putBoolean("Launched", this.isLaunched());
        tag.putBoolean("Exploded", this.exploded);
        tag.putInt("LifeTicks", this.lifeTicks);
        tag.putInt("FuelTicks", this.fuelTicks);
        tag.putDouble("FlightDistance", this.flightDistance);

        if (this.ownerUuid != null) {
            tag.putUUID("Owner", this.ownerUuid);
        }

        if (this.targetUuid != null) {
            tag.putUUID("Target", this.targetUuid);
        }

        if (this.targetSubLevelUuid != null) {
            tag.putUUID("TargetSubLevel", this.targetSubLevelUuid);
        }

        if (this.physicalSubLevelUuid != null) {
            tag.putUUID("PhysicalSubLevel", this.physicalSubLevelUuid);
            tag.putDouble("PhysicalForwardLocalX", this.physicalForwardLocalX);
            tag.putDouble("PhysicalForwardLocalY", this.physicalForwardLocalY);
            tag.putDouble("PhysicalForwardLocalZ", this.physicalForwardLocalZ);
        }
    }

    @Override
    public void tick() {
        // Previous rotation is stored before anything changes it, so rendering can interpolate
        // between the old and new facing.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        // Re-asserted every tick so no outside change can re-enable vanilla gravity.
        this.setNoGravity(true);
        super.tick();

        // An unlaunched thruster is pinned in place; its passenger still rides at its position.
        if (!this.isLaunched()) {
            this.setDeltaMovement(0.0, 0.0, 0.0);
            return;
        }

        // Counted on both sides, but only the server side uses it for fuses, guidance and expiry.
        this.lifeTicks++;
        if (!this.level().isClientSide) {
            if (this.unresolvedTargetLogCooldown > 0) {
                this.unresolvedTargetLogCooldown--;
            }

            // Chunk slots are refreshed before the expiry check; an expiring missile's chunks are
            // then released through remove(), which discard() reaches.
            this.updateForcedChunks();
            // Expires on either limit: life over the configured maximum, or more than 768 blocks
            // flown.
            if (this.lifeTicks > ModConfigs.SERVER.missileMaxLifeTicks.get() || this.flightDistance > MAX_FLIGHT_DISTANCE) {
                this.explodeAndDiscard();
                return;
            }

            // The physical path returns here because it updates rotation itself and skips the
            // flight effects below.
            if (this.physicalSubLevelUuid != null) {
                this.serverTickPhysicalMissile();
                return;
            }

            this.serverTickMissileMovement();
        }

        // Reached on the client and on the server's kinematic path, including the tick on which
        // the missile has just exploded.
        this.updateVisualRotation();
        this.tickClientFlightEffects();
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // At most one passenger, the mounted missile contraption.
        return this.getPassengers().isEmpty();
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        // The passenger is placed exactly at the entity's position with no offset.
        callback.accept(passenger, this.getX(), this.getY(), this.getZ());
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Launched missiles ignore damage. Unlaunched ones, on the server, remove the passenger, drop
     * a thruster item, discard themselves and then ask the pylon above to recompute its loaded
     * state; true is returned on both sides.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isLaunched()) {
            return false;
        }

        if (!this.level().isClientSide) {
            this.discardMountedContraption();
            this.spawnAtLocation(new ItemStack(ModItems.MISSILE_THRUSTER.get()));
            this.discard();
            this.refreshPylonLoadedState();
        }

        return true;
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(ModItems.MISSILE_THRUSTER.get());
    }

    /**
     * Used by every removal path that must also clean up the contraption and the physical body.
     */
    public void discardWithPassengers() {
        this.discardMountedContraption();
        this.destroyPhysicalSubLevel();
        this.discard();
    }

    private void discardMountedContraption() {
        // Iterates a copy because discarding a passenger dismounts it and would modify the live
        // list.
        for (Entity passenger : List.copyOf(this.getPassengers())) {
            passenger.discard();
        }
    }

    /**
     * Kinematic step, in order: guidance turns the velocity, thrust lengthens it, micro-gravity
     * pulls it down, then the speed cap clips it. For example, at 1.5 along +Z with acceleration
     * a, thrust gives 1.5 + a along +Z, then gravity makes y = -0.01 before the cap.
     */
    private void serverTickMissileMovement() {
        Vec3 velocity = this.getDeltaMovement();
        // A near-zero velocity has no usable direction to normalize, so a small push along the
        // look angle stands in.
        if (velocity.lengthSqr() < 1.0E-6) {
            velocity = this.getLookAngle().scale(0.1);
        }

        velocity = this.applySimpleGuidance(velocity);

        if (this.fuelTicks > 0) {
            Vec3 dir = velocity.normalize();
            velocity = velocity.add(dir.scale(ModConfigs.SERVER.missileAcceleration.getAsDouble()));
            this.fuelTicks--;
        }

        // Gravity is added after thrust, so it is never stretched by the thrust scale, and before
        // the cap, so the total speed stays bounded.
        velocity = velocity.add(0.0, -MICRO_GRAVITY, 0.0);
        double maxSpeed = ModConfigs.SERVER.missileMaxSpeed.getAsDouble();
        if (velocity.length() > maxSpeed) {
            velocity = velocity.normalize().scale(maxSpeed);
        }

        this.setDeltaMovement(velocity);
        // Counts the full commanded step even when a hit stops the missile short of it.
        this.flightDistance += velocity.length();

        Vec3 start = this.position();
        Vec3 end = start.add(velocity);
        // Tests the whole step segment for block and entity hits before moving.
        HitResult hitResult = this.findCollision(start, end, velocity);
        if (hitResult.getType() != HitResult.Type.MISS) {
            // During the clearance window the missile moves straight through anything it hits, so
            // a launch from inside or next to a launcher does not detonate.
            if (this.lifeTicks < LAUNCH_CLEAR_TICKS) {
                this.setPos(end.x, end.y, end.z);
                return;
            }

            // Snaps to the hit point first so the explosion, centred on the nose, happens at the
            // impact and not past it.
            Vec3 hitPos = hitResult.getLocation();
            this.setPos(hitPos.x, hitPos.y, hitPos.z);
            this.onMissileHit(hitResult);
            return;
        }

        // Checked before moving, using the step just taken: the nose is sampled from one velocity
        // behind its current spot up to that spot.
        if (this.lifeTicks >= ARM_TICKS && this.findSableStructureContact(velocity) != null) {
            this.explodeAndDiscard();
            return;
        }

        this.setPos(end.x, end.y, end.z);

        // Searched after moving, and acted on only once armed.
        Entity proximityTarget = this.findProximityTarget();
        if (proximityTarget != null && this.lifeTicks >= ARM_TICKS) {
            this.explodeAndDiscard();
        }
    }

    /**
     * Physical step: it reads the body's real velocity, guides and thrusts it like the kinematic
     * path but without gravity, then adds only the difference as an impulse, so the physics engine
     * still resolves collisions.
     */
    private void serverTickPhysicalMissile() {
        if (this.lifeTicks == 1) {
            AeroEngineering.LOGGER.info(
                    "Physical missile controller {} first tick level {} pos {} physical {} target {}",
                    this.getUUID(),
                    this.level().dimension().location(),
                    this.position(),
                    this.physicalSubLevelUuid,
                    this.targetSubLevelUuid == null ? "none" : this.targetSubLevelUuid
            );
        }

        ServerSubLevel subLevel = this.getPhysicalSubLevel();
        // If the body is gone, the controller has nothing to steer and removes itself.
        if (subLevel == null || subLevel.isRemoved()) {
            AeroEngineering.LOGGER.info(
                    "Physical missile controller {} discarding: sub-level unavailable or removed physical {}",
                    this.getUUID(),
                    this.physicalSubLevelUuid
            );
            this.discardWithPassengers();
            return;
        }

        RigidBodyHandle handle = RigidBodyHandle.of(subLevel);
        if (handle == null || !handle.isValid()) {
            AeroEngineering.LOGGER.info(
                    "Physical missile controller {} discarding: rigid body unavailable or invalid physical {}",
                    this.getUUID(),
                    this.physicalSubLevelUuid
            );
            this.discardWithPassengers();
            return;
        }

        // This first contact check uses last tick's commanded velocity, before any new impulse, to
        // catch contact made during the physics step that just ran.
        Vec3 previousCommandedVelocity = this.getDeltaMovement();
        if (this.lifeTicks >= ARM_TICKS && this.findSableStructureContact(previousCommandedVelocity) != null) {
            this.explodeAndDiscard();
            return;
        }

        // Rigid-body velocity is per second; dividing by 20 gives blocks per tick for the shared
        // guidance code.
        Vector3d linearVelocity = handle.getLinearVelocity(new Vector3d());
        Vec3 velocity = new Vec3(
                linearVelocity.x / 20.0,
                linearVelocity.y / 20.0,
                linearVelocity.z / 20.0
        );

        if (velocity.lengthSqr() < 1.0E-6) {
            velocity = this.getLookAngle().scale(0.1);
        }

        Vec3 guidedVelocity = this.applySimpleGuidance(velocity);

        if (this.fuelTicks > 0) {
            Vec3 dir = guidedVelocity.normalize();
            guidedVelocity = guidedVelocity.add(dir.scale(ModConfigs.SERVER.missileAcceleration.getAsDouble()));
            this.fuelTicks--;
        }

        // No micro-gravity here, unlike the kinematic path, since the physics engine already
        // applies its own forces to the body.
        double maxSpeed = ModConfigs.SERVER.missileMaxSpeed.getAsDouble();
        if (guidedVelocity.length() > maxSpeed) {
            guidedVelocity = guidedVelocity.normalize().scale(maxSpeed);
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            // Forces chunks along the guided step so the body is not stalled entering an unloaded
            // chunk.
            this.updateForcedMissileChunks(serverLevel, this.position(), this.position().add(guidedVelocity));
        }

        // Used only for the periodic log line below.
        boolean targetResolved = this.targetSubLevelUuid == null || this.getTargetSubLevel() != null;
        // The impulse is the change in velocity converted back to per second: body 1.5 per tick
        // and guided 1.6 per tick give 0.1 per tick, or 2 per second.
        Vec3 velocityDelta = guidedVelocity.subtract(velocity).scale(20.0);
        Vec3 targetAngularVelocity = this.getPhysicalTargetAngularVelocity(subLevel, guidedVelocity);
        Vector3d currentAngularVelocity = handle.getAngularVelocity(new Vector3d());
        // Subtracting the current spin makes the body's angular velocity land on the target value
        // and not accumulate on top of it.
        Vector3d angularVelocityDelta = new Vector3d(
                targetAngularVelocity.x - currentAngularVelocity.x,
                targetAngularVelocity.y - currentAngularVelocity.y,
                targetAngularVelocity.z - currentAngularVelocity.z
        );

        // Tiny deltas are skipped; the linear branch also carries the angular delta so both are
        // applied in one call.
        if (velocityDelta.lengthSqr() > 1.0E-8) {
            handle.addLinearAndAngularVelocity(new Vector3d(velocityDelta.x, velocityDelta.y, velocityDelta.z), angularVelocityDelta);
        } else if (angularVelocityDelta.lengthSquared() > 1.0E-8) {
            handle.addLinearAndAngularVelocity(new Vector3d(), angularVelocityDelta);
        }

        this.flightDistance += guidedVelocity.length();
        this.setDeltaMovement(guidedVelocity);
        // Moves the controller entity onto the body's center so position-based fuses, chunk
        // forcing and targeting follow the body.
        this.syncToPhysicalSubLevel(subLevel);
        this.updateVisualRotation();

        // Logs on the first tick and every 40th tick after.
        if (this.lifeTicks == 1 || this.lifeTicks % 40 == 0) {
            AeroEngineering.LOGGER.info(
                    "Physical missile controller {} tick {} pos {} speed {} guidedSpeed {} fuel {} target {} resolved {} phys {}",
                    this.getUUID(),
                    this.lifeTicks,
                    this.position(),
                    velocity.length(),
                    guidedVelocity.length(),
                    this.fuelTicks,
                    this.targetSubLevelUuid == null ? "none" : this.targetSubLevelUuid,
                    targetResolved,
                    this.physicalSubLevelUuid
            );
        }

        // A second contact check with the newly guided velocity samples forward from the previous
        // nose along the coming step.
        if (this.lifeTicks >= ARM_TICKS && this.findSableStructureContact(guidedVelocity) != null) {
            this.explodeAndDiscard();
            return;
        }

        Entity proximityTarget = this.findProximityTarget();
        if (proximityTarget != null && this.lifeTicks >= ARM_TICKS) {
            this.explodeAndDiscard();
        }
    }

    /**
     * Null when there is no physical id, on the client, with no container, or when the id does not
     * resolve to a server sub-level.
     */
    @Nullable
    private ServerSubLevel getPhysicalSubLevel() {
        if (this.physicalSubLevelUuid == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        ServerSubLevelContainer container = SubLevelContainer.getContainer(serverLevel);
        if (container == null) {
            return null;
        }

        return container.getSubLevel(this.physicalSubLevelUuid) instanceof ServerSubLevel subLevel ? subLevel : null;
    }

    private void syncToPhysicalSubLevel(ServerSubLevel subLevel) {
        Vec3 center = getSubLevelCenter(subLevel);
        this.setPos(center.x, center.y, center.z);
    }

    /**
     * Inverse-rotates the world launch direction into the body's local frame; a degenerate result
     * falls back to +Z.
     */
    private void setPhysicalForwardLocal(ServerSubLevel subLevel, Vec3 worldForward) {
        Vec3 localForward = subLevel.logicalPose().transformNormalInverse(worldForward.normalize());
        if (localForward.lengthSqr() < 1.0E-6) {
            localForward = new Vec3(0.0, 0.0, 1.0);
        } else {
            localForward = localForward.normalize();
        }

        this.physicalForwardLocalX = localForward.x;
        this.physicalForwardLocalY = localForward.y;
        this.physicalForwardLocalZ = localForward.z;
    }

    /**
     * Turns the body's nose toward the target velocity: the axis is current × desired, and the
     * angle is atan2(|cross|, dot), which stays accurate near 0 and 180 degrees. The turn is
     * capped at the configured degrees per tick and converted to per second. With a 10° error and
     * a 3° cap the result is 3° per tick, or 60°/s, about 1.047 rad/s around that axis.
     */
    private Vec3 getPhysicalTargetAngularVelocity(ServerSubLevel subLevel, Vec3 targetVelocity) {
        if (targetVelocity.lengthSqr() < 1.0E-6) {
            return Vec3.ZERO;
        }

        Vec3 localForward = new Vec3(this.physicalForwardLocalX, this.physicalForwardLocalY, this.physicalForwardLocalZ);
        if (localForward.lengthSqr() < 1.0E-6) {
            localForward = new Vec3(0.0, 0.0, 1.0);
        }

        Vec3 currentForward = subLevel.logicalPose().transformNormal(localForward.normalize());
        if (currentForward.lengthSqr() < 1.0E-6) {
            return Vec3.ZERO;
        }

        currentForward = currentForward.normalize();
        Vec3 desiredForward = targetVelocity.normalize();
        Vec3 axis = currentForward.cross(desiredForward);
        double axisLength = axis.length();
        double dot = Mth.clamp(currentForward.dot(desiredForward), -1.0, 1.0);
        double angle = Math.atan2(axisLength, dot);
        if (angle < 1.0E-4) {
            return Vec3.ZERO;
        }

        // When the nose points exactly away from the target the cross product vanishes, so any
        // axis perpendicular to the nose is chosen, first from world up, then from world X if the
        // nose is vertical.
        if (axisLength < 1.0E-6) {
            axis = currentForward.cross(new Vec3(0.0, 1.0, 0.0));
            if (axis.lengthSqr() < 1.0E-6) {
                axis = currentForward.cross(new Vec3(1.0, 0.0, 0.0));
            }
        }

        double maxTurnRadians = Math.toRadians(ModConfigs.SERVER.missileTurnDegreesPerTick.getAsDouble());
        double turnPerTick = Math.min(angle, maxTurnRadians);
        return axis.normalize().scale(turnPerTick * 20.0);
    }

    private static Vec3 getSubLevelCenter(ServerSubLevel subLevel) {
        return MissileTargeting.getSableStructureCenter(subLevel);
    }

    /**
     * Blocks are ray-traced first; the entity search then runs only up to the block hit, so any
     * entity returned lies before the wall and takes precedence over it.
     */
    private HitResult findCollision(Vec3 start, Vec3 end, Vec3 velocity) {
        HitResult blockHit = this.level().clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));

        Vec3 entityEnd = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
        // The search box covers the whole step plus one block on every side so entities at the
        // edges are considered.
        AABB searchBox = this.getBoundingBox().expandTowards(velocity).inflate(1.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                this.level(),
                this,
                start,
                entityEnd,
                searchBox,
                this::canHitEntityAsMissile
        );

        return entityHit == null ? blockHit : entityHit;
    }

    @Nullable
    private Entity findProximityTarget() {
        AABB searchBox = this.getBoundingBox().inflate(PROXIMITY_FUSE_RADIUS);
        Entity best = null;
        double bestDistSqr = Double.MAX_VALUE;
        Vec3 missileCenter = this.getMissileCenter();
        for (Entity entity : this.level().getEntities(this, searchBox, this::canHitEntityAsMissile)) {
            double distSqr = missileCenter.distanceToSqr(entity.getBoundingBox().getCenter());
            if (distSqr <= PROXIMITY_FUSE_RADIUS * PROXIMITY_FUSE_RADIUS && distSqr < bestDistSqr) {
                best = entity;
                bestDistSqr = distSqr;
            }
        }
        return best;
    }

    @Nullable
    private SubLevel findSableStructureContact(Vec3 velocity) {
        if (!this.isWithinSableContactFuseRange()) {
            return null;
        }

        SubLevel targetSubLevel = this.getTargetSubLevel();
        if (targetSubLevel == null) {
            return null;
        }

        Vec3 nose = this.getMissileNosePosition();
        ServerSubLevel physicalSubLevel = this.getPhysicalSubLevel();
        if (physicalSubLevel != null) {
            Vec3 previousNose = this.getPreviousPhysicalNosePosition(physicalSubLevel, nose);
            if (previousNose != null) {
                SubLevel actualPoseHit = this.findNoseBlockContact(previousNose, nose, targetSubLevel);
                if (actualPoseHit != null) {
                    return actualPoseHit;
                }

                if (velocity.lengthSqr() > 1.0E-6) {
                    return this.findNoseBlockContact(previousNose, previousNose.add(velocity), targetSubLevel);
                }
            }
        }

        Vec3 previousNose = nose.subtract(velocity);
        return this.findNoseBlockContact(previousNose, nose, targetSubLevel);
    }

    @Nullable
    private Vec3 getPreviousPhysicalNosePosition(ServerSubLevel subLevel, Vec3 currentNose) {
        Vec3 localNose = subLevel.logicalPose().transformPositionInverse(currentNose);
        Vector3d previousNose = subLevel.lastPose().transformPosition(
                new Vector3d(localNose.x, localNose.y, localNose.z),
                new Vector3d()
        );

        return new Vec3(previousNose.x, previousNose.y, previousNose.z);
    }

    @Nullable
    private SubLevel findNoseBlockContact(Vec3 start, Vec3 end, SubLevel targetSubLevel) {
        double distance = start.distanceTo(end);
        int samples = Math.max(1, Mth.ceil(distance / NOSE_CONTACT_SAMPLE_STEP));

        for (int i = 0; i <= samples; i++) {
            double t = (double) i / samples;
            Vec3 point = start.lerp(end, t);
            NoseBlockHit hit = this.findSubLevelBlockAtWorldPoint(point, targetSubLevel);
            if (hit != null) {
                // Recorded for destroyTargetBlocksNearNoseHit before returning, so the explosion
                // can damage the exact block struck.
                this.lastNoseHitSubLevelUuid = hit.subLevel().getUniqueId();
                this.lastNoseHitBlockPos = hit.blockPos();
                return hit.subLevel();
            }
        }

        return null;
    }

    @Nullable
    private NoseBlockHit findSubLevelBlockAtWorldPoint(Vec3 worldPoint, SubLevel targetSubLevel) {
        for (SubLevel subLevel : MissileTargeting.getValidConnectedChain(targetSubLevel)) {
            if (this.physicalSubLevelUuid != null && this.physicalSubLevelUuid.equals(subLevel.getUniqueId())) {
                continue;
            }

            Vec3 localPoint = subLevel.logicalPose().transformPositionInverse(worldPoint);
            BlockPos blockPos = BlockPos.containing(localPoint);
            BlockState state = subLevel.getLevel().getBlockState(blockPos);
            if (!state.isAir()) {
                return new NoseBlockHit(subLevel, blockPos);
            }
        }

        return null;
    }

    /**
     * Both a usable target and a center-to-center distance of at most 100 blocks are required.
     */
    private boolean isWithinSableContactFuseRange() {
        SubLevel targetSubLevel = this.getTargetSubLevel();
        if (targetSubLevel == null || !this.isValidTarget(targetSubLevel)) {
            return false;
        }

        double rangeSqr = CONTACT_FUSE_TARGET_RANGE * CONTACT_FUSE_TARGET_RANGE;
        return this.getMissileCenter().distanceToSqr(MissileTargeting.getSableStructureCenter(targetSubLevel)) <= rangeSqr;
    }

    /**
     * Box used to place flight effects: the physical body's bounds, else the first passenger's
     * box, else the entity's own.
     */
    private AABB getMissileContactBox() {
        ServerSubLevel physicalSubLevel = this.getPhysicalSubLevel();
        if (physicalSubLevel != null && physicalSubLevel.boundingBox() != null) {
            return physicalSubLevel.boundingBox().toMojang();
        }

        // Returns on the first iteration, so only the first passenger is used.
        for (Entity passenger : this.getPassengers()) {
            return passenger.getBoundingBox();
        }

        return this.getBoundingBox();
    }

    /**
     * Excludes entities that cannot be hit by projectiles, spectators, the missile and its
     * passengers; the owner becomes hittable only from tick 10 on.
     */
    private boolean canHitEntityAsMissile(Entity entity) {
        if (!entity.canBeHitByProjectile() || entity.isSpectator()) {
            return false;
        }

        if (entity == this || this.getPassengers().contains(entity)) {
            return false;
        }

        Entity owner = this.getOwnerEntity();
        return entity != owner || this.lifeTicks >= LAUNCH_CLEAR_TICKS;
    }

    /**
     * Nothing happens on the client or after an explosion; entity hits may deal direct damage,
     * block hits only detonate.
     */
    private void onMissileHit(HitResult result) {
        if (this.level().isClientSide || this.exploded) {
            return;
        }

        if (result instanceof EntityHitResult entityHit) {
            this.onMissileHitEntity(entityHit);
            return;
        }

        if (result instanceof BlockHitResult) {
            this.onMissileHitBlock();
        }
    }

    /**
     * Before arming, an entity hit does nothing and the missile continues. When damage is enabled,
     * the hit entity takes 18 per assembled block as explosion damage attributed to the missile
     * and its owner.
     */
    private void onMissileHitEntity(EntityHitResult result) {
        if (this.lifeTicks < ARM_TICKS) {
            return;
        }

        Entity owner = this.getOwnerEntity();
        if (ModConfigs.SERVER.missileExplosionsDealDamage()) {
            result.getEntity().hurt(this.damageSources().explosion(this, owner), this.getDirectDamage());
        }

        this.explodeAndDiscard();
    }

    private void onMissileHitBlock() {
        if (this.lifeTicks < ARM_TICKS) {
            return;
        }

        this.explodeAndDiscard();
    }

    /**
     * Sets the exploded flag first so any re-entry is a no-op. The vanilla explosion uses
     * ExplosionInteraction.NONE and breaks no blocks, so terrain loss comes only from the explicit
     * sphere passes that follow; power is 0 when damage is disabled.
     */
    private void explodeAndDiscard() {
        if (this.level().isClientSide || this.exploded) {
            return;
        }

        this.exploded = true;
        Vec3 explosionCenter = this.getMissileNosePosition();
        float explosionPower = ModConfigs.SERVER.missileExplosionsDealDamage() ? this.getExplosionPower() : 0.0F;
        this.level().explode(this, explosionCenter.x, explosionCenter.y, explosionCenter.z, explosionPower, Level.ExplosionInteraction.NONE);
        this.destroyWorldBlocksNoDrops(explosionCenter, explosionPower);
        this.destroyTargetBlocksNearNoseHit();
        // Also run inside discardWithPassengers; the second call finds the id already cleared and
        // does nothing.
        this.destroyPhysicalSubLevel();
        this.discardWithPassengers();
    }

    /**
     * Breaks every breakable non-air block in a sphere of the given radius around the floored
     * center, with no drops; negative destroy speed marks unbreakable blocks. Radius 2.4 checks
     * offsets up to 3 whose squared length is at most 5.76, and radius 0 visits only the center
     * block.
     */
    private void destroyWorldBlocksNoDrops(Vec3 center, float radius) {
        if (!ModConfigs.SERVER.missileExplosionsDestroyTerrain() || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        int blockRadius = Mth.ceil(radius);
        double radiusSqr = radius * radius;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = -blockRadius; y <= blockRadius; y++) {
            for (int x = -blockRadius; x <= blockRadius; x++) {
                for (int z = -blockRadius; z <= blockRadius; z++) {
                    double dx = x;
                    double dy = y;
                    double dz = z;
                    if (dx * dx + dy * dy + dz * dz > radiusSqr) {
                        continue;
                    }

                    cursor.set(
                            Mth.floor(center.x) + x,
                            Mth.floor(center.y) + y,
                            Mth.floor(center.z) + z
                    );
                    BlockState state = serverLevel.getBlockState(cursor);
                    if (!state.isAir() && state.getDestroySpeed(serverLevel, cursor) >= 0.0F) {
                        serverLevel.destroyBlock(cursor, false, this);
                    }
                }
            }
        }
    }

    /**
     * Carves a sphere in the struck sub-level, centred on the recorded nose block in that
     * sub-level's own coordinates. The radius is floored from config and the count is capped, and
     * all three loops stop once the cap is reached. Radius 2 covers 33 positions (1 + 6 + 12 + 8 +
     * 6).
     */
    private void destroyTargetBlocksNearNoseHit() {
        if (!ModConfigs.SERVER.missileExplosionsDestroyTerrain()) {
            return;
        }
        if (!(this.level() instanceof ServerLevel serverLevel) || this.lastNoseHitSubLevelUuid == null || this.lastNoseHitBlockPos == null) {
            return;
        }

        ServerSubLevelContainer container = SubLevelContainer.getContainer(serverLevel);
        if (container == null || !(container.getSubLevel(this.lastNoseHitSubLevelUuid) instanceof ServerSubLevel hitSubLevel) || hitSubLevel.isRemoved()) {
            return;
        }

        ServerLevel hitLevel = hitSubLevel.getLevel();
        int radius = Mth.floor(ModConfigs.SERVER.missilePhysicalBlockDamageRadius.getAsDouble());
        int maxDestroyed = ModConfigs.SERVER.missilePhysicalMaxBlocksDestroyed.get();
        if (radius <= 0 || maxDestroyed <= 0) {
            return;
        }

        int destroyed = 0;
        int radiusSqr = radius * radius;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = -radius; y <= radius && destroyed < maxDestroyed; y++) {
            for (int x = -radius; x <= radius && destroyed < maxDestroyed; x++) {
                for (int z = -radius; z <= radius && destroyed < maxDestroyed; z++) {
                    if (x * x + y * y + z * z > radiusSqr) {
                        continue;
                    }

                    cursor.set(
                            this.lastNoseHitBlockPos.getX() + x,
                            this.lastNoseHitBlockPos.getY() + y,
                            this.lastNoseHitBlockPos.getZ() + z
                    );
                    BlockState state = hitLevel.getBlockState(cursor);
                    if (!state.isAir() && state.getDestroySpeed(hitLevel, cursor) >= 0.0F) {
                        hitLevel.destroyBlock(cursor, false, this);
                        destroyed++;
                    }
                }
            }
        }
    }

    /**
     * Removes the body's entities and blocks, then marks it removed. The id is cleared even if no
     * body was found, so later ticks leave physical mode.
     */
    private void destroyPhysicalSubLevel() {
        ServerSubLevel physicalSubLevel = this.getPhysicalSubLevel();
        if (physicalSubLevel != null && !physicalSubLevel.isRemoved()) {
            physicalSubLevel.deleteAllEntities();
            this.destroyPhysicalSubLevelBlocksNoDrops(physicalSubLevel);
            physicalSubLevel.markRemoved();
        }

        this.physicalSubLevelUuid = null;
    }

    private void destroyPhysicalSubLevelBlocksNoDrops(ServerSubLevel physicalSubLevel) {
        // Iterates the plot's bounds inclusive on every axis and breaks each non-air block without
        // drops.
        if (physicalSubLevel.getPlot().getBoundingBox() == null) {
            return;
        }

        BoundingBox3ic bounds = physicalSubLevel.getPlot().getBoundingBox();
        ServerLevel serverLevel = physicalSubLevel.getLevel();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!serverLevel.getBlockState(pos).isAir()) {
                        serverLevel.destroyBlock(pos, false, this);
                    }
                }
            }
        }
    }

    /**
     * Runs on every server-side removal whatever the reason, so forced chunks are always released
     * and the controlled body never outlives its controller.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        if (!this.level().isClientSide) {
            if (this.isLaunched() || this.physicalSubLevelUuid != null) {
                AeroEngineering.LOGGER.info(
                        "Missile thruster {} removed reason {} launched {} life {} physical {} target {}",
                        this.getUUID(),
                        reason,
                        this.isLaunched(),
                        this.lifeTicks,
                        this.physicalSubLevelUuid,
                        this.targetSubLevelUuid == null ? "none" : this.targetSubLevelUuid
                );
            }

            this.releaseForcedChunks();
            this.destroyPhysicalSubLevel();
        }

        super.remove(reason);
    }

    /**
     * On the client or before launch, this releases all slots and forces nothing.
     */
    private void updateForcedChunks() {
        if (!(this.level() instanceof ServerLevel serverLevel) || !this.isLaunched()) {
            this.releaseForcedChunks();
            return;
        }

        this.updateForcedMissileChunk(serverLevel);
        this.updateForcedTargetChunk(serverLevel);
    }

    private void updateForcedMissileChunk(ServerLevel serverLevel) {
        this.updateForcedMissileChunks(serverLevel, this.position(), this.position().add(this.getDeltaMovement()));
    }

    private void updateForcedMissileChunks(ServerLevel serverLevel, Vec3 currentPos, Vec3 nextPos) {
        // Block coordinates are floored before shifting, so x = -1.5 becomes -2, which is chunk
        // -1, not 0.
        int chunkX = (int) Math.floor(currentPos.x) >> 4;
        int chunkZ = (int) Math.floor(currentPos.z) >> 4;
        int nextChunkX = (int) Math.floor(nextPos.x) >> 4;
        int nextChunkZ = (int) Math.floor(nextPos.z) >> 4;

        // The current slot is re-forced only when the chunk changes, and the old one is released
        // first.
        if (!this.hasForcedMissileChunk || this.forcedMissileChunkX != chunkX || this.forcedMissileChunkZ != chunkZ) {
            this.releaseForcedMissileChunk(serverLevel);

            serverLevel.setChunkForced(chunkX, chunkZ, true);
            this.hasForcedMissileChunk = true;
            this.forcedMissileChunkX = chunkX;
            this.forcedMissileChunkZ = chunkZ;
        }

        // When the step stays in the same chunk, the next slot is dropped; the current slot
        // already covers it.
        if (chunkX == nextChunkX && chunkZ == nextChunkZ) {
            this.releaseForcedMissileNextChunk(serverLevel);
            return;
        }

        if (this.hasForcedMissileNextChunk && this.forcedMissileNextChunkX == nextChunkX && this.forcedMissileNextChunkZ == nextChunkZ) {
            return;
        }

        this.releaseForcedMissileNextChunk(serverLevel);
        serverLevel.setChunkForced(nextChunkX, nextChunkZ, true);
        this.hasForcedMissileNextChunk = true;
        this.forcedMissileNextChunkX = nextChunkX;
        this.forcedMissileNextChunkZ = nextChunkZ;
    }

    /**
     * Called at physical launch so the body's chunk is held before the first tick runs.
     */
    private void forceCurrentMissileChunk() {
        if (this.level() instanceof ServerLevel serverLevel) {
            this.updateForcedMissileChunks(serverLevel, this.position(), this.position().add(this.getDeltaMovement()));
            AeroEngineering.LOGGER.info(
                    "Physical missile controller {} primed forced chunk {},{} at {}",
                    this.getUUID(),
                    this.forcedMissileChunkX,
                    this.forcedMissileChunkZ,
                    this.position()
            );
        }
    }

    /**
     * A valid sub-level target takes precedence and is pinned by its structure center; otherwise a
     * valid target entity's chunk is used, and with neither the slot is released.
     */
    private void updateForcedTargetChunk(ServerLevel serverLevel) {
        SubLevel targetSubLevel = this.getTargetSubLevel();
        if (targetSubLevel != null && this.isValidTarget(targetSubLevel)) {
            Vec3 center = MissileTargeting.getSableStructureCenter(targetSubLevel);
            int chunkX = (int) Math.floor(center.x) >> 4;
            int chunkZ = (int) Math.floor(center.z) >> 4;
            if (this.hasForcedTargetChunk && this.forcedTargetChunkX == chunkX && this.forcedTargetChunkZ == chunkZ) {
                return;
            }

            this.releaseForcedTargetChunk(serverLevel);
            serverLevel.setChunkForced(chunkX, chunkZ, true);
            this.hasForcedTargetChunk = true;
            this.forcedTargetChunkX = chunkX;
            this.forcedTargetChunkZ = chunkZ;
            return;
        }

        Entity target = this.getTargetEntity();
        if (target == null || !this.isValidTarget(target)) {
            this.releaseForcedTargetChunk(serverLevel);
            return;
        }

        int chunkX = target.chunkPosition().x;
        int chunkZ = target.chunkPosition().z;
        if (this.hasForcedTargetChunk && this.forcedTargetChunkX == chunkX && this.forcedTargetChunkZ == chunkZ) {
            return;
        }

        this.releaseForcedTargetChunk(serverLevel);
        serverLevel.setChunkForced(chunkX, chunkZ, true);
        this.hasForcedTargetChunk = true;
        this.forcedTargetChunkX = chunkX;
        this.forcedTargetChunkZ = chunkZ;
    }

    /**
     * On the client the flags are cleared without calling into chunk forcing.
     */
    private void releaseForcedChunks() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            this.hasForcedMissileChunk = false;
            this.hasForcedMissileNextChunk = false;
            this.hasForcedTargetChunk = false;
            return;
        }

        if (this.hasForcedMissileChunk) {
            this.releaseForcedMissileChunk(serverLevel);
        }

        this.releaseForcedMissileNextChunk(serverLevel);
        this.releaseForcedTargetChunk(serverLevel);
    }

    /**
     * The chunk stays forced if the next or target slot names the same coordinates; the flag is
     * cleared either way. For example, with the missile and the target both in chunk (3,4),
     * releasing the missile slot leaves (3,4) forced.
     */
    private void releaseForcedMissileChunk(ServerLevel serverLevel) {
        if (!this.hasForcedMissileChunk) {
            return;
        }

        if ((!this.hasForcedMissileNextChunk || this.forcedMissileChunkX != this.forcedMissileNextChunkX || this.forcedMissileChunkZ != this.forcedMissileNextChunkZ)
                && !this.isForcedTargetChunk(this.forcedMissileChunkX, this.forcedMissileChunkZ)) {
            serverLevel.setChunkForced(this.forcedMissileChunkX, this.forcedMissileChunkZ, false);
        }

        this.hasForcedMissileChunk = false;
    }

    /**
     * Same sharing rule as releaseForcedMissileChunk, checked against the current and target
     * slots.
     */
    private void releaseForcedMissileNextChunk(ServerLevel serverLevel) {
        if (!this.hasForcedMissileNextChunk) {
            return;
        }

        if ((!this.hasForcedMissileChunk || this.forcedMissileNextChunkX != this.forcedMissileChunkX || this.forcedMissileNextChunkZ != this.forcedMissileChunkZ)
                && !this.isForcedTargetChunk(this.forcedMissileNextChunkX, this.forcedMissileNextChunkZ)) {
            serverLevel.setChunkForced(this.forcedMissileNextChunkX, this.forcedMissileNextChunkZ, false);
        }

        this.hasForcedMissileNextChunk = false;
    }

    private void releaseForcedTargetChunk(ServerLevel serverLevel) {
        if (!this.hasForcedTargetChunk) {
            return;
        }

        // Keep the chunk forced if the missile itself still needs it.
        if (this.isForcedMissileChunk(this.forcedTargetChunkX, this.forcedTargetChunkZ)) {
            this.hasForcedTargetChunk = false;
            return;
        }

        serverLevel.setChunkForced(this.forcedTargetChunkX, this.forcedTargetChunkZ, false);
        this.hasForcedTargetChunk = false;
    }

    private boolean isForcedMissileChunk(int chunkX, int chunkZ) {
        return (this.hasForcedMissileChunk && this.forcedMissileChunkX == chunkX && this.forcedMissileChunkZ == chunkZ)
                || (this.hasForcedMissileNextChunk && this.forcedMissileNextChunkX == chunkX && this.forcedMissileNextChunkZ == chunkZ);
    }

    private boolean isForcedTargetChunk(int chunkX, int chunkZ) {
        return this.hasForcedTargetChunk && this.forcedTargetChunkX == chunkX && this.forcedTargetChunkZ == chunkZ;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Compares the squared distance with 1024², so the missile renders out to 1024 blocks.
        double maxRenderDistance = MAX_TARGET_DISTANCE;
        return distance < maxRenderDistance * maxRenderDistance;
    }

    /**
     * Center used by the fuses: the physical body's structure center, else the first passenger's
     * box center, else the entity's own.
     */
    private Vec3 getMissileCenter() {
        ServerSubLevel physicalSubLevel = this.getPhysicalSubLevel();
        if (physicalSubLevel != null) {
            return getSubLevelCenter(physicalSubLevel);
        }

        for (Entity passenger : this.getPassengers()) {
            return passenger.getBoundingBox().getCenter();
        }

        return this.getBoundingBox().getCenter();
    }

    /**
     * The nose is the center pushed forward by half the box's extent along the forward axis; the
     * physical body uses its captured local forward, the other cases use the motion direction.
     */
    private Vec3 getMissileNosePosition() {
        ServerSubLevel physicalSubLevel = this.getPhysicalSubLevel();
        if (physicalSubLevel != null && physicalSubLevel.boundingBox() != null) {
            Vec3 center = getSubLevelCenter(physicalSubLevel);
            Vec3 forward = this.getPhysicalForward(physicalSubLevel);
            double halfLength = getProjectedHalfLength(physicalSubLevel.boundingBox().toMojang(), forward);
            return center.add(forward.scale(halfLength));
        }

        for (Entity passenger : this.getPassengers()) {
            Vec3 center = passenger.getBoundingBox().getCenter();
            Vec3 forward = this.getMissileForward();
            double halfLength = getProjectedHalfLength(passenger.getBoundingBox(), forward);
            return center.add(forward.scale(halfLength));
        }

        Vec3 center = this.getBoundingBox().getCenter();
        Vec3 forward = this.getMissileForward();
        double halfLength = getProjectedHalfLength(this.getBoundingBox(), forward);
        return center.add(forward.scale(halfLength));
    }

    /**
     * Passes the effect box's center, facing and half-length on every tick that reaches it.
     */
    private void tickClientFlightEffects() {
        Vec3 forward = this.getMissileForward();
        AABB contactBox = this.getMissileContactBox();
        Vec3 center = contactBox.getCenter();
        double halfLength = getProjectedHalfLength(contactBox, forward);
        MissileVisualEffects.tickClientFlightEffects(
                this,
                center,
                forward,
                halfLength
        );
    }

    /**
     * Rotates the stored local forward by the current pose; a degenerate result falls back to the
     * motion-based forward.
     */
    private Vec3 getPhysicalForward(ServerSubLevel subLevel) {
        Vec3 localForward = new Vec3(this.physicalForwardLocalX, this.physicalForwardLocalY, this.physicalForwardLocalZ);
        if (localForward.lengthSqr() < 1.0E-6) {
            localForward = new Vec3(0.0, 0.0, 1.0);
        }

        Vec3 forward = subLevel.logicalPose().transformNormal(localForward.normalize());
        if (forward.lengthSqr() < 1.0E-6) {
            return this.getMissileForward();
        }

        return forward.normalize();
    }

    /**
     * Motion direction first, then look angle, then +Z, so callers always get a unit vector.
     */
    private Vec3 getMissileForward() {
        Vec3 forward = this.getDeltaMovement();
        if (forward.lengthSqr() < 1.0E-6) {
            forward = this.getLookAngle();
        }

        return forward.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : forward.normalize();
    }

    /**
     * Half the box's extent along a direction, summing each axis size weighted by the absolute
     * direction component, with a floor of 0.25. A 1×1×4 box facing +Z gives 2; facing (0.6,0,0.8)
     * gives (0.6 + 3.2) / 2 = 1.9.
     */
    private static double getProjectedHalfLength(AABB box, Vec3 direction) {
        double x = Math.abs(direction.x) * box.getXsize();
        double y = Math.abs(direction.y) * box.getYsize();
        double z = Math.abs(direction.z) * box.getZsize();
        return Math.max(0.25, (x + y + z) * 0.5);
    }

    /**
     * Counts entries in the tag's "Blocks" list, with a floor of 1 so an empty or missing list
     * still yields a one-block missile.
     */
    private int getAssembledBlockCount() {
        if (this.assembledMissile == null || !this.assembledMissile.contains("Blocks")) {
            return 1;
        }

        return Math.max(1, this.assembledMissile.getList("Blocks", Tag.TAG_COMPOUND).size());
    }

    /**
     * Power grows linearly with block count up to the configured maximum.
     */
    private float getExplosionPower() {
        double power = ModConfigs.SERVER.missilePhysicalExplosionPowerPerBlock.getAsDouble() * this.getAssembledBlockCount();
        return (float) Math.min(power, ModConfigs.SERVER.missileMaxPhysicalExplosionPower.getAsDouble());
    }

    private float getDirectDamage() {
        return DIRECT_DAMAGE * this.getAssembledBlockCount();
    }

    /**
     * A sub-level target takes priority. If it resolves but is no longer valid, its id is
     * forgotten. If it does not resolve, the id is kept and retried each tick while guidance falls
     * back to the entity target, and an invalid entity target is forgotten too.
     */
    private Vec3 applySimpleGuidance(Vec3 velocity) {
        if (this.lifeTicks <= GUIDANCE_DELAY_TICKS) {
            return velocity;
        }

        SubLevel targetSubLevel = this.getTargetSubLevel();
        if (targetSubLevel != null) {
            if (!this.isValidTarget(targetSubLevel)) {
                this.targetSubLevelUuid = null;
                return velocity;
            }

            return this.applyGuidanceToAimPoint(velocity, MissileTargeting.getSableStructureCenter(targetSubLevel));
        }

        if (this.targetSubLevelUuid != null && this.unresolvedTargetLogCooldown <= 0) {
            this.unresolvedTargetLogCooldown = 40;
            AeroEngineering.LOGGER.info(
                    "Missile {} cannot resolve radar target {} at life {} pos {}",
                    this.getUUID(),
                    this.targetSubLevelUuid,
                    this.lifeTicks,
                    this.position()
            );
        }

        Entity target = this.getTargetEntity();
        if (target == null || !this.isValidTarget(target)) {
            this.targetUuid = null;
            return velocity;
        }

        // Glowing lasts 10 ticks and is reapplied each guided tick, so it stays on only while the
        // target is being tracked.
        applyTargetGlow(target);
        Vec3 desired = this.getPredictedAimPoint(target, velocity.length()).subtract(this.position());
        return this.applyGuidanceToAimPoint(velocity, this.position().add(desired));
    }

    /**
     * Keeps the current speed and changes only direction, by at most the configured degrees per
     * tick.
     */
    private Vec3 applyGuidanceToAimPoint(Vec3 velocity, Vec3 aimPoint) {
        if (velocity.lengthSqr() < 1.0E-6) {
            return velocity;
        }

        Vec3 currentDir = velocity.normalize();
        Vec3 desired = aimPoint.subtract(this.position());
        if (desired.lengthSqr() < 1.0E-6) {
            return velocity;
        }

        double speed = velocity.length();
        double maxTurnRadians = Math.toRadians(ModConfigs.SERVER.missileTurnDegreesPerTick.getAsDouble());
        Vec3 newDir = rotateTowards(currentDir, desired.normalize(), maxTurnRadians);
        return newDir.scale(speed);
    }

    private Vec3 getPredictedAimPoint(Entity target, double missileSpeed) {
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        // At zero speed no travel time can be estimated, so the raw center is used.
        if (missileSpeed <= 1.0E-6) {
            return targetCenter;
        }

        double timeToTarget = Math.min(MAX_LEAD_TICKS, targetCenter.distanceTo(this.position()) / missileSpeed);
        return targetCenter.add(target.getDeltaMovement().scale(timeToTarget * GUIDANCE_LEAD_FACTOR));
    }

    /**
     * Rotates toward the desired direction in the plane the two span; when the remaining angle is
     * at most the limit it returns a vector at that angle. From +Z toward +X with a 5° limit: dot
     * 0, angle 90°, result (sin 5°, 0, cos 5°) ≈ (0.087, 0, 0.996).
     */
    private static Vec3 rotateTowards(Vec3 currentDir, Vec3 desiredDir, double maxTurnRadians) {
        double dot = Mth.clamp(currentDir.dot(desiredDir), -1.0, 1.0);
        double angle = Math.acos(dot);
        if (angle < 1.0E-5) {
            return desiredDir;
        }

        double turn = Math.min(maxTurnRadians, angle);
        // This is the part of the desired direction perpendicular to the current one, an in-plane
        // direction, not a rotation axis.
        Vec3 turnAxis = desiredDir.subtract(currentDir.scale(dot));
        // Exactly opposite directions leave no in-plane component, so a perpendicular is built
        // from world up, or from world X when already vertical.
        if (turnAxis.lengthSqr() < 1.0E-8) {
            turnAxis = currentDir.cross(new Vec3(0.0, 1.0, 0.0));
            if (turnAxis.lengthSqr() < 1.0E-8) {
                turnAxis = currentDir.cross(new Vec3(1.0, 0.0, 0.0));
            }
        }

        Vec3 perpendicular = turnAxis.normalize();
        return currentDir.scale(Math.cos(turn)).add(perpendicular.scale(Math.sin(turn))).normalize();
    }

    private static void applyTargetGlow(Entity target) {
        if (target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false));
        }
    }

    private record NoseBlockHit(SubLevel subLevel, BlockPos blockPos) {
    }

    @Nullable
    private Entity getTargetEntity() {
        if (this.targetUuid == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        return serverLevel.getEntity(this.targetUuid);
    }

    @Nullable
    private ServerSubLevel getTargetSubLevel() {
        if (this.targetSubLevelUuid == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        ServerSubLevelContainer container = SubLevelContainer.getContainer(serverLevel);
        if (container == null) {
            return null;
        }

        if (container.getSubLevel(this.targetSubLevelUuid) instanceof ServerSubLevel subLevel) {
            return subLevel;
        }

        SubLevel resolved = MissileTargeting.findSableStructureByRadarId(this.level(), this.position(), this.targetSubLevelUuid, MAX_TARGET_DISTANCE);
        return resolved instanceof ServerSubLevel serverSubLevel ? serverSubLevel : null;
    }

    @Nullable
    private Entity getOwnerEntity() {
        if (this.ownerUuid == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        return serverLevel.getEntity(this.ownerUuid);
    }

    /**
     * Rejects dead, spectating, disallowed and owner entities, and anything beyond 1024 blocks.
     */
    private boolean isValidTarget(Entity target) {
        if (!target.isAlive() || target.isSpectator() || !MissileTargeting.isAllowedTarget(target)) {
            return false;
        }

        Entity owner = this.getOwnerEntity();
        if (target == owner) {
            return false;
        }

        return this.distanceToSqr(target) <= MAX_TARGET_DISTANCE * MAX_TARGET_DISTANCE;
    }

    /**
     * Also rejects the missile's own physical body, so it can never target itself.
     */
    private boolean isValidTarget(SubLevel target) {
        if (!MissileTargeting.isAllowedTarget(target)) {
            return false;
        }
        if (this.physicalSubLevelUuid != null && this.physicalSubLevelUuid.equals(target.getUniqueId())) {
            return false;
        }

        return this.position().distanceToSqr(MissileTargeting.getSableStructureCenter(target)) <= MAX_TARGET_DISTANCE * MAX_TARGET_DISTANCE;
    }

    /**
     * Yaw is atan2(x, z) and pitch is atan2(y, horizontal length), both in degrees; direction
     * (1,0,0) gives yaw 90 and pitch 0. A near-zero velocity keeps the previous rotation.
     */
    private void updateVisualRotation() {
        Vec3 velocity = this.getDeltaMovement();
        if (velocity.lengthSqr() < 1.0E-6) {
            return;
        }

        Vec3 dir = velocity.normalize();
        float yaw = (float) (Mth.atan2(dir.x, dir.z) * RAD_TO_DEG);
        float pitch = (float) (Mth.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)) * RAD_TO_DEG);
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.updateContraptionPassengerRotation(yaw, pitch);
    }

    /**
     * Previous yaw and pitch are copied before overwriting so the contraption can interpolate
     * between them.
     */
    private void updateContraptionPassengerRotation(float yaw, float pitch) {
        for (Entity passenger : this.getPassengers()) {
            if (!(passenger instanceof OrientedContraptionEntity contraptionEntity)) {
                continue;
            }

            contraptionEntity.prevYaw = contraptionEntity.yaw;
            contraptionEntity.targetYaw = yaw;
            contraptionEntity.yaw = yaw;
            contraptionEntity.prevPitch = contraptionEntity.pitch;
            contraptionEntity.pitch = pitch;
        }
    }

    /**
     * Looks for the pylon one block above the entity's block position.
     */
    private void refreshPylonLoadedState() {
        BlockEntity be = this.level().getBlockEntity(this.blockPosition().above());
        if (be instanceof AirToAirMissilePylonBlockEntity pylon) {
            pylon.refreshLoadedState();
        }
    }
}
