/*
 * Guided missile projectile whose flight, targeting and detonation all run on the server, while
 * both sides update its rotation and flight effects. Each server tick, tick() first refreshes the
 * force-loaded target chunk and enforces the lifetime limit. It then calls serverTickMovement,
 * which steers toward the target, adds thrust and gravity, caps the speed, force-loads the chunks
 * being crossed and sweeps the step for hits. Hits go through the onHit callbacks or the sublevel
 * contact fuse into explodeAndDiscard. The three forced-chunk slots are shared state: every
 * release checks the other slots first, and remove() frees them all when the entity goes away.
 */
package com.torsavik.aeroengineering.content.entity;

import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.registry.ModEntities;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Guided air-to-air missile.
 *
 * <p>Steers toward a target entity or a Sable sublevel, keeps the chunks along its flight path and
 * around its target force-loaded, and explodes on contact once armed.</p>
 */
public class AirToAirMissileEntity extends Projectile {

    /**
     * Counts ticks since launch and is saved to NBT. The lifetime limit, the arming time, the
     * owner grace period and the guidance delay are all measured against it.
     */
    private int lifeTicks = 0;
    /**
     * Remaining thrust ticks, read from the server config when the entity is constructed.
     * serverTickMovement adds acceleration only while this is positive.
     */
    private int fuelTicks = ModConfigs.SERVER.missileFuelTicks.get();
    /**
     * Three forced-chunk slots share this flag/X/Z layout: the chunk the missile is in, the chunk
     * its step ends in, and the target's chunk. The flag tells whether the coordinates currently
     * hold a chunk this missile forced; the coordinates are only meaningful while it is true.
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
     * UUID of an entity target, looked up again each tick. It is cleared once guidance finds the
     * target gone or invalid.
     */
    @Nullable
    private UUID targetUuid;

    /**
     * UUID of a sublevel target. While it resolves to a valid sublevel, it takes precedence over
     * the entity target for guidance and chunk loading.
     */
    @Nullable
    private UUID targetSubLevelUuid;

    /**
     * Held as a private copy; both the setter and the getter copy, so callers never share this
     * tag.
     */
    @Nullable
    private CompoundTag assembledMissile;

    /**
     * Guidance starts on the tick after lifeTicks passes this value, so the first steered tick is
     * tick 11.
     */
    private static final int GUIDANCE_DELAY_TICKS = 10;
    private static final double INITIAL_SPEED = 1.5D;
    /**
     * Fraction of the predicted travel time used to lead the target. For example, a 20-tick
     * estimate shifts the aim point by 13 ticks of target motion.
     */
    private static final double GUIDANCE_LEAD_FACTOR = 0.65D;
    /**
     * Upper bound on the lead-time estimate, so far-off targets are not led by huge offsets.
     */
    private static final double MAX_LEAD_TICKS = 30.0D;
    /**
     * Subtracted from the vertical velocity every server tick, whether or not fuel remains.
     */
    private static final double MICRO_GRAVITY = 0.01D;
    private static final double MAX_TARGET_DISTANCE = 1024.0D;
    /**
     * The sublevel contact fuse only works within this many blocks of the target sublevel's
     * center.
     */
    private static final double CONTACT_FUSE_TARGET_RANGE = 100.0D;
    private static final float RAD_TO_DEG = 57.295776F;

    /**
     * Ticks before the missile is armed. Impacts before this do not explode.
     */
    private static final int ARM_TICKS = 5;

    /**
     * Extra damage applied directly to an entity that is hit, on top of the explosion, and only
     * when explosion damage is enabled.
     */
    private static final float DIRECT_DAMAGE = 18.0F;
    private static final float EXPLOSION_RADIUS = 2.5F;
    /**
     * Guards explodeAndDiscard and the hit callbacks so a missile detonates at most once.
     */
    private boolean exploded = false;

    public AirToAirMissileEntity(EntityType<? extends AirToAirMissileEntity> entityType, Level level) {
        super(entityType, level);
        // The missile applies its own gravity in serverTickMovement, so vanilla gravity is
        // switched off.
        this.setNoGravity(true);
    }

    /**
     * Creates a launched missile using the default missile shot speed.
     */
    public static AirToAirMissileEntity createForLaunch(Level level, Vec3 launchPos, Vec3 launchDir, @Nullable Entity owner) {
        return createForLaunch(level, launchPos, launchDir, Vec3.ZERO, owner);
    }

    /**
     * Creates a launched missile and adds optional inherited velocity.
     */
    public static AirToAirMissileEntity createForLaunch(
        Level level,
        Vec3 launchPos,
        Vec3 launchDir,
        Vec3 inheritedVelocity,
        @Nullable Entity owner
    ) {
        AirToAirMissileEntity missile = new AirToAirMissileEntity(ModEntities.AIR_TO_AIR_MISSILE.get(), level);
        // The direction is normalized, so only the direction of launchDir matters; its length does
        // not affect the start speed.
        Vec3 dir = launchDir.normalize();

        missile.setNoGravity(true);
        missile.setPos(launchPos.x, launchPos.y, launchPos.z);
        missile.setOwner(owner);
        // Starts at INITIAL_SPEED along the launch direction, plus the inherited velocity. For
        // example, a direction of (0,0,1) with an inherited (0.5,0,0) gives (0.5,0,1.5).
        missile.setDeltaMovement(dir.scale(INITIAL_SPEED).add(inheritedVelocity));
        // Yaw comes from atan2(x, z) and pitch from atan2(y, horizontal length), converted to
        // degrees. Direction (1,0,0) gives yaw 90 and pitch 0; (0,1,0) gives pitch 90.
        missile.setYRot((float) (Mth.atan2(dir.x, dir.z) * RAD_TO_DEG));
        missile.setXRot((float) (Mth.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)) * RAD_TO_DEG));

        MissileVisualEffects.playLaunchSound(level, launchPos);
        return missile;
    }

    /**
     * Creates a launched missile with an explicit initial target.
     */
    public static AirToAirMissileEntity createForLaunch(Level level, Vec3 launchPos, Vec3 launchDir, @Nullable Entity owner, @Nullable Entity target) {
        AirToAirMissileEntity missile = createForLaunch(level, launchPos, launchDir, owner);
        // Only the target's UUID is kept; a null target leaves the missile unguided.
        missile.setTarget(target);
        return missile;
    }

    public void setTarget(@Nullable Entity target) {
        this.targetUuid = target == null ? null : target.getUUID();
    }

    /**
     * Sets the sublevel ID to guide toward. Only the ID is stored; the sublevel is looked up again
     * whenever guidance needs it.
     */
    public void setTargetSubLevel(@Nullable UUID targetSubLevelUuid) {
        this.targetSubLevelUuid = targetSubLevelUuid;
    }

    /**
     * Stores a copy of the assembled missile data.
     */
    public void setAssembledMissile(@Nullable CompoundTag assembledMissile) {
        this.assembledMissile = assembledMissile == null ? null : assembledMissile.copy();
    }

    @Nullable
    public CompoundTag getAssembledMissile() {
        return this.assembledMissile == null ? null : this.assembledMissile.copy();
    }

    @Nullable
    public UUID getTargetUuid() {
        return this.targetUuid;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing UUID tags load as null, which means no target of that kind.
        this.targetUuid = tag.hasUUID("Target") ? tag.getUUID("Target") : null;
        this.targetSubLevelUuid = tag.hasUUID("TargetSubLevel") ? tag.getUUID("TargetSubLevel") : null;
        this.lifeTicks = tag.getInt("LifeTicks");
        // A save without FuelTicks falls back to the configured fuel, so the missile is refuelled
        // in full. A missing LifeTicks reads as 0.
        this.fuelTicks = tag.contains("FuelTicks") ? tag.getInt("FuelTicks") : ModConfigs.SERVER.missileFuelTicks.get();
        this.assembledMissile = tag.contains("AssembledMissile") ? tag.getCompound("AssembledMissile").copy() : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.targetUuid != null) {
            tag.putUUID("Target", this.targetUuid);
        }
        if (this.targetSubLevelUuid != null) {
            tag.putUUID("TargetSubLevel", this.targetSubLevelUuid);
        }

        tag.putInt("LifeTicks", this.lifeTicks);
        tag.putInt("FuelTicks", this.fuelTicks);
        if (this.assembledMissile != null) {
            tag.put("AssembledMissile", this.assembledMissile.copy());
        }
    }

    /**
     * Main lifecycle method. The server keeps the target chunk loaded, expires old missiles and moves
     * the missile; both sides update the visual rotation and flight effects.
     */
    @Override
    public void tick() {
        // Stores last tick's rotation before updateVisualRotation changes it, so the renderer can
        // interpolate between the two.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        // No-gravity is set both before and after the base tick so the flag stays on for the
        // movement code below.
        this.setNoGravity(true);
        super.tick();
        this.setNoGravity(true);
        this.lifeTicks++;

        if (!this.level().isClientSide) {
            // Runs before the lifetime check, so the target chunk is refreshed even on the tick
            // the missile expires. discard then releases it through remove().
            this.updateForcedTargetChunk();

            // Expire missiles that outlive the configured lifetime.
            if (this.lifeTicks > ModConfigs.SERVER.missileMaxLifeTicks.get()) {
                this.discard();
                return;
            }

            // Only the server moves the missile; clients see the result through normal entity
            // syncing, and then update rotation and effects from the synced motion.
            this.serverTickMovement();
        }

        // Runs on both sides, after movement, so rotation and effects follow this tick's velocity.
        this.updateVisualRotation();
        this.tickClientFlightEffects();
    }

    /**
     * Server movement step. Applies guidance, thrust and gravity, then sweeps from the current to the
     * next position, handling block/entity hits and sublevel contact.
     */
    private void serverTickMovement() {
        Vec3 velocity = this.getDeltaMovement();

        // A missile should always have a direction to fly in.
        if (velocity.lengthSqr() < 1.0E-6D) {
            // A near-zero velocity is replaced by a slow push along the look direction, so
            // normalize() and the guidance math get a usable direction.
            velocity = this.getLookAngle().scale(0.1D);
        }

        // Guidance only turns the velocity and keeps its length; thrust and gravity below change
        // the speed.
        velocity = this.applySimpleGuidance(velocity);
        // Burn fuel for forward acceleration.
        if (this.fuelTicks > 0) {
            Vec3 dir = velocity.normalize();
            // Thrust is added along the new, steered heading. Each tick it adds the configured
            // acceleration until fuelTicks reaches zero, after which the missile coasts.
            velocity = velocity.add(dir.scale(ModConfigs.SERVER.missileAcceleration.getAsDouble()));
            this.fuelTicks--;
        }

        // Small constant downward pull.
        velocity = velocity.add(0.0D, -MICRO_GRAVITY, 0.0D);

        // The cap is applied after thrust and gravity and keeps the direction. For example, with a
        // cap of 4, a velocity of length 5 is scaled by 0.8.
        double maxSpeed = ModConfigs.SERVER.missileMaxSpeed.getAsDouble();
        if (velocity.length() > maxSpeed) {
            velocity = velocity.normalize().scale(maxSpeed);
        }

        this.setDeltaMovement(velocity);

        Vec3 start = this.position();
        // The whole tick's motion is one straight segment from start to end; collision is checked
        // along it before the missile is moved.
        Vec3 end = start.add(velocity);
        // Chunks are forced before the collision sweep, so the chunks at both ends of the segment
        // are loaded while it is tested.
        this.updateForcedMissileChunks(start, end);

        // The sweep only finds hits; the missile keeps its pre-step position until a hit or the
        // final setPos moves it.
        HitResult hitResult = this.findCollision(start, end, velocity);
        if (hitResult.getType() != HitResult.Type.MISS) {
            Vec3 hitPos = hitResult.getLocation();
            // Moves to the impact point first, so an explosion at the nose happens there and not
            // at the old position.
            this.setPos(hitPos.x, hitPos.y, hitPos.z);
            this.onHit(hitResult);
            return;
        }

        // The sublevel fuse only runs once armed and only when no block or entity hit was found on
        // this step.
        if (this.lifeTicks >= ARM_TICKS && this.findSableStructureContact(velocity) != null) {
            this.explodeAndDiscard();
            return;
        }

        this.setPos(end.x, end.y, end.z);
    }

    /**
     * Casts this tick's flight segment against blocks and entities. An entity hit before the block hit
     * takes priority.
     */
    private HitResult findCollision(Vec3 start, Vec3 end, Vec3 velocity) {
        // COLLIDER uses block collision shapes, and Fluid.NONE lets the missile pass through water
        // and lava.
        HitResult blockHit = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        // Limits the entity search to the part of the segment before any block hit, so entities
        // behind a wall are ignored.
        Vec3 entityEnd = end;
        if (blockHit.getType() != HitResult.Type.MISS) {
            entityEnd = blockHit.getLocation();
        }

        // The search box covers the whole step plus one block of margin; canHitEntity filters the
        // candidates.
        AABB searchBox = this.getBoundingBox().expandTowards(velocity).inflate(1.0D);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
            this.level(),
            this,
            start,
            entityEnd,
            searchBox,
            this::canHitEntity
        );

        // Any entity found lies before the block hit, since the search stopped there, so it wins.
        return entityHit != null ? entityHit : blockHit;
    }

    /**
     * Looks for a sublevel touching the missile's box, stretched along this tick's velocity with a
     * 0.05 margin. It returns null at once when the target sublevel is not within fuse range.
     */
    @Nullable
    private SubLevel findSableStructureContact(Vec3 velocity) {
        if (!this.isWithinSableContactFuseRange()) {
            return null;
        }

        AABB contactBox = this.getBoundingBox().expandTowards(velocity).inflate(0.05D);
        return MissileTargeting.findIntersectingSableStructure(this.level(), contactBox, null);
    }

    /**
     * True only when a valid target sublevel exists and its center is within 100 blocks. Without a
     * sublevel target, contact with any sublevel never fires the fuse.
     */
    private boolean isWithinSableContactFuseRange() {
        SubLevel targetSubLevel = this.getTargetSubLevel();
        if (targetSubLevel == null || !this.isValidTarget(targetSubLevel)) {
            return false;
        }

        // Squared distances are compared, so no square root is needed: 100 blocks becomes 10000.
        double rangeSqr = CONTACT_FUSE_TARGET_RANGE * CONTACT_FUSE_TARGET_RANGE;
        return this.position().distanceToSqr(MissileTargeting.getSableStructureCenter(targetSubLevel)) <= rangeSqr;
    }

    /**
     * Resolves the saved target UUID into a current server entity. The lookup fails if the target was
     * unloaded or removed.
     */
    @Nullable
    private Entity getTargetEntity() {
        if (this.targetUuid == null) return null;
        if (this.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getEntity(this.targetUuid);
        }
        return null;
    }

    /**
     * Finds the saved sublevel target, first in the sublevel container and otherwise by its radar id
     * within range of the missile.
     */
    @Nullable
    private ServerSubLevel getTargetSubLevel() {
        // Returns null on clients, so sublevel guidance, fusing and chunk forcing only happen on
        // the server.
        if (this.targetSubLevelUuid == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        ServerSubLevelContainer container = SubLevelContainer.getContainer(serverLevel);
        if (container == null) {
            return null;
        }

        // Direct UUID lookup in the level's sublevel container; the radar-id search below only
        // runs when this fails.
        if (container.getSubLevel(this.targetSubLevelUuid) instanceof ServerSubLevel subLevel) {
            return subLevel;
        }

        // Not in the container; search near the missile within the target range.
        SubLevel resolved = MissileTargeting.findSableStructureByRadarId(this.level(), this.position(), this.targetSubLevelUuid, MAX_TARGET_DISTANCE);
        // Anything that is not a server sublevel is treated as not found.
        return resolved instanceof ServerSubLevel serverSubLevel ? serverSubLevel : null;
    }

    /**
     * Checks whether the current target is still valid for guidance.
     */
    private boolean isValidTarget(Entity target) {
        // Dead and spectating targets are rejected before the allow check and the distance check.
        if (!target.isAlive() || target.isSpectator()) return false;
        if (!MissileTargeting.isAllowedTarget(target)) return false;
        Entity owner = this.getOwner();
        // The owner can never be a guidance target, even though it can be hit after the grace
        // period.
        if (target == owner) return false;

        // Range limit of 1024 blocks, compared as 1048576 squared blocks.
        double maxDistSqr = MAX_TARGET_DISTANCE * MAX_TARGET_DISTANCE;
        return this.distanceToSqr(target) <= maxDistSqr;
    }

    /**
     * After the guidance delay, steers toward the target sublevel's center or a lead point on the
     * target entity. Invalid targets are dropped.
     */
    private Vec3 applySimpleGuidance(Vec3 velocity) {
        // During the delay the velocity is returned unchanged, so the missile flies straight off
        // the launcher.
        if (this.lifeTicks <= GUIDANCE_DELAY_TICKS) {
            return velocity;
        }

        SubLevel targetSubLevel = this.getTargetSubLevel();
        if (targetSubLevel != null) {
            if (!this.isValidTarget(targetSubLevel)) {
                // Clearing the UUID stops guidance for good. Later ticks fall through to the
                // entity target, if any.
                this.targetSubLevelUuid = null;
                return velocity;
            }

            return this.applyGuidanceToAimPoint(velocity, MissileTargeting.getSableStructureCenter(targetSubLevel));
        }

        // Only reached when there is no resolvable sublevel target.
        Entity target = this.getTargetEntity();
        if (target == null || !this.isValidTarget(target)) {
            // A target that cannot be found, for example because it is unloaded, is cleared too,
            // so the missile will not reacquire it later.
            this.targetUuid = null;
            return velocity;
        }

        // Reapplied every guided tick with a 10-tick duration, so the glow stays on while tracking
        // and fades soon after it stops.
        applyTargetGlow(target);

        // The lead uses the speed before this tick's thrust, since guidance runs before
        // acceleration.
        Vec3 aimPoint = this.getPredictedAimPoint(target, velocity.length());
        return this.applyGuidanceToAimPoint(velocity, aimPoint);
    }

    /**
     * Sublevel version of the validity check: the allow check plus the 1024-block limit, measured
     * to the structure's center instead of an entity hitbox.
     */
    private boolean isValidTarget(SubLevel target) {
        if (!MissileTargeting.isAllowedTarget(target)) {
            return false;
        }

        double maxDistSqr = MAX_TARGET_DISTANCE * MAX_TARGET_DISTANCE;
        return this.position().distanceToSqr(MissileTargeting.getSableStructureCenter(target)) <= maxDistSqr;
    }

    /**
     * Turns the velocity toward the aim point by at most the configured degrees per tick while
     * keeping its speed. A zero velocity, or an aim point at the missile's own position, leaves it
     * unchanged.
     */
    private Vec3 applyGuidanceToAimPoint(Vec3 velocity, Vec3 aimPoint) {
        if (velocity.lengthSqr() < 1.0E-6D) {
            return velocity;
        }

        Vec3 currentDir = velocity.normalize();
        Vec3 desired = aimPoint.subtract(this.position());
        if (desired.lengthSqr() < 1.0E-6D) {
            return velocity;
        }

        double speed = velocity.length();
        double maxTurnRadians = Math.toRadians(ModConfigs.SERVER.missileTurnDegreesPerTick.getAsDouble());
        // The config value is in degrees and converted to radians here, because rotateTowards
        // works in radians.
        Vec3 newDir = rotateTowards(currentDir, desired.normalize(), maxTurnRadians);
        return newDir.scale(speed);
    }

    /**
     * Predicts entity movement instead of steering directly at the current hitbox center.
     */
    private Vec3 getPredictedAimPoint(Entity target, double missileSpeed) {
        Vec3 targetCenter = target.getBoundingBox().getCenter();

        // With no usable speed the travel time is undefined, so the missile aims at the current
        // center.
        if (missileSpeed <= 1.0E-6D) {
            return targetCenter;
        }

        // Travel time is distance divided by speed, capped at 30 ticks. For example, 60 blocks at
        // 3 blocks/tick gives 20 ticks.
        double timeToTarget = Math.min(
            MAX_LEAD_TICKS,
            targetCenter.distanceTo(this.position()) / missileSpeed
        );

        // Adds the target's per-tick motion times travel time times 0.65. With 20 ticks and a
        // motion of (0.5,0,0), the aim point moves 6.5 blocks along x.
        return targetCenter.add(target.getDeltaMovement().scale(timeToTarget * GUIDANCE_LEAD_FACTOR));
    }

    /**
     * Rotates the current direction toward the desired direction by at most maxTurnRadians.
     */
    private static Vec3 rotateTowards(Vec3 currentDir, Vec3 desiredDir, double maxTurnRadians) {
        // The clamp keeps acos in range when rounding pushes the dot product of two unit vectors
        // just past ±1.
        double dot = Mth.clamp(currentDir.dot(desiredDir), -1.0D, 1.0D);
        double angle = Math.acos(dot);
        // Directions already within about 0.00057 degrees snap straight to the desired one.
        if (angle < 1.0E-5D) return desiredDir;

        double turn = Math.min(maxTurnRadians, angle);
        // Removes the part of the desired direction parallel to the current one, leaving the
        // perpendicular along which to turn. For example, current (1,0,0) and desired (0,0,1) give
        // the axis (0,0,1).
        Vec3 turnAxis = desiredDir.subtract(currentDir.scale(dot));
        // When the directions are nearly opposite the perpendicular vanishes, so a side axis is
        // taken from a cross product with up, or with X if flying vertically.
        if (turnAxis.lengthSqr() < 1.0E-8D) {
            turnAxis = currentDir.cross(new Vec3(0.0D, 1.0D, 0.0D));
            if (turnAxis.lengthSqr() < 1.0E-8D) {
                turnAxis = currentDir.cross(new Vec3(1.0D, 0.0D, 0.0D));
            }
        }

        Vec3 perpendicular = turnAxis.normalize();
        // Rotates within the plane of currentDir and the perpendicular: cos(turn)·current +
        // sin(turn)·perpendicular. A 10-degree turn from (1,0,0) toward (0,0,1) gives about
        // (0.985,0,0.174).
        return currentDir.scale(Math.cos(turn))
            .add(perpendicular.scale(Math.sin(turn)))
            .normalize();
    }

    // Marks the tracked target with a short glowing effect.
    private static void applyTargetGlow(Entity target) {
        if (target instanceof LivingEntity living) {
            // Only living entities can hold effects. The two false flags make the effect
            // non-ambient with no particles.
            living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false));
        }
    }

    /**
     * Determines which entities the missile is allowed to hit.
     * The shooter is protected for the opening ticks only.
     */
    @Override
    protected boolean canHitEntity(Entity entity) {
        if (!super.canHitEntity(entity) || entity.isSpectator()) return false;

        Entity owner = this.getOwner();
        // The owner is immune for the first 10 ticks, which is longer than the 5-tick arming time.
        if (entity == owner && this.lifeTicks < 10) return false;

        return true;
    }

    /**
     * Entity impact, server side only. Before arming it returns without exploding or discarding:
     * the missile stays at the hit point and keeps flying next tick.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (this.level().isClientSide || this.exploded) return;

        if (this.lifeTicks < ARM_TICKS) {
            return;
        }

        Entity hitEntity = result.getEntity();
        Entity owner = this.getOwner();

        // Direct damage is credited to the owner as the attacker, with the missile as the source.
        if (ModConfigs.SERVER.missileExplosionsDealDamage()) {
            hitEntity.hurt(this.damageSources().explosion(this, owner), DIRECT_DAMAGE);
        }

        // Explodes whether or not damage is enabled; the config only changes the damage and the
        // blast radius.
        this.explodeAndDiscard();
    }

    /**
     * Handles block impacts.
     *
     * <p>If the missile has not armed yet, it is destroyed quietly.</p>
     */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (this.level().isClientSide || this.exploded) return;

        // Unlike an early entity hit, an early block hit removes the missile without an explosion.
        if (this.lifeTicks < ARM_TICKS) {
            this.discard();
            return;
        }

        this.explodeAndDiscard();
    }

    /**
     * Centralized impact payoff.
     */
    private void explodeAndDiscard() {
        if (this.level().isClientSide || this.exploded) return;
        // Set before the explosion so any re-entry during explode or discard is ignored.
        this.exploded = true;

        // Explode at the missile's nose rather than its center.
        Vec3 explosionCenter = this.getMissileNosePosition();
        // With damage disabled the explode call still runs, with a radius of 0.
        float explosionRadius = ModConfigs.SERVER.missileExplosionsDealDamage() ? EXPLOSION_RADIUS : 0.0F;

        this.level().explode(
            this,
            explosionCenter.x,
            explosionCenter.y,
            explosionCenter.z,
            explosionRadius,
            Level.ExplosionInteraction.NONE
        );

        // Block removal is separate from the explosion: ExplosionInteraction.NONE leaves the
        // explosion's own blocks intact, and this pass always uses the full radius under its own
        // config flag.
        this.destroyWorldBlocksNoDrops(explosionCenter, EXPLOSION_RADIUS);

        this.discard();
    }

    /**
     * Breaks breakable blocks within the radius around the impact without dropping items.
     */
    private void destroyWorldBlocksNoDrops(Vec3 center, float radius) {
        if (!ModConfigs.SERVER.missileExplosionsDestroyTerrain()) return;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        // Loop bounds round the radius up, so 2.5 searches offsets from -3 to 3 and then keeps
        // only those within a sphere of squared radius 6.25.
        int blockRadius = Mth.ceil(radius);
        double radiusSqr = radius * radius;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int y = -blockRadius; y <= blockRadius; y++) {
            for (int x = -blockRadius; x <= blockRadius; x++) {
                for (int z = -blockRadius; z <= blockRadius; z++) {
                    double dx = x;
                    double dy = y;
                    double dz = z;
                    // For example, offset (2,1,1) has a squared length of 6 and is kept, while
                    // (2,2,0) at 8 and (3,0,0) at 9 are skipped.
                    if (dx * dx + dy * dy + dz * dz > radiusSqr) continue;

                    cursor.set(
                        Mth.floor(center.x) + x,
                        Mth.floor(center.y) + y,
                        Mth.floor(center.z) + z
                    );

                    BlockState state = serverLevel.getBlockState(cursor);
                    // Air is skipped, and so are blocks with a negative destroy speed, which
                    // Minecraft uses for unbreakable blocks.
                    if (state.isAir() || state.getDestroySpeed(serverLevel, cursor) < 0.0F) continue;

                    // The false flag destroys the block without item drops; the missile is passed
                    // as the entity breaking the block.
                    serverLevel.destroyBlock(cursor, false, this);
                }
            }
        }
    }

    /**
     * Every removal path, including discard() after an explosion or expiry, passes through here.
     * On the server it unforces all chunks this missile forced.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        if (!this.level().isClientSide) {
            this.releaseForcedChunks();
        }
        super.remove(reason);
    }

    /**
     * The argument is a squared distance, so the missile renders up to 1024 blocks away.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        double maxRenderDistance = 1024.0D;
        return distance < maxRenderDistance * maxRenderDistance;
    }

    /**
     * Keep the current and predicted missile chunks loaded.
     */
    private void updateForcedMissileChunks(Vec3 currentPos, Vec3 nextPos) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        // Block X/Z is floored to an int and shifted by 4 to get the 16-block chunk coordinate.
        // For example, x = 37.2 gives chunk 2, and x = -0.5 gives chunk -1.
        int currentChunkX = (int) Math.floor(currentPos.x) >> 4;
        int currentChunkZ = (int) Math.floor(currentPos.z) >> 4;
        int nextChunkX = (int) Math.floor(nextPos.x) >> 4;
        int nextChunkZ = (int) Math.floor(nextPos.z) >> 4;

        // The current-chunk slot changes only when the missile enters a new chunk: the old chunk
        // is released first and then the new one is forced.
        if (!this.hasForcedMissileChunk || this.forcedMissileChunkX != currentChunkX || this.forcedMissileChunkZ != currentChunkZ) {
            releaseForcedMissileChunk(serverLevel);
            serverLevel.setChunkForced(currentChunkX, currentChunkZ, true);
            this.hasForcedMissileChunk = true;
            this.forcedMissileChunkX = currentChunkX;
            this.forcedMissileChunkZ = currentChunkZ;
        }

        // When the step stays inside one chunk, the next-chunk slot is not needed and is released.
        if (currentChunkX == nextChunkX && currentChunkZ == nextChunkZ) {
            releaseForcedMissileNextChunk(serverLevel);
            return;
        }

        // The next chunk is re-forced only when it differs from the chunk recorded last time.
        if (!this.hasForcedMissileNextChunk || this.forcedMissileNextChunkX != nextChunkX || this.forcedMissileNextChunkZ != nextChunkZ) {
            releaseForcedMissileNextChunk(serverLevel);
            serverLevel.setChunkForced(nextChunkX, nextChunkZ, true);
            this.hasForcedMissileNextChunk = true;
            this.forcedMissileNextChunkX = nextChunkX;
            this.forcedMissileNextChunkZ = nextChunkZ;
        }
    }

    /**
     * Keeps exactly the chunk holding the current target forced. A sublevel target uses its
     * structure center's chunk; an entity target uses its own chunk. When neither target is valid,
     * the slot is released.
     */
    private void updateForcedTargetChunk() {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            this.releaseForcedTargetChunk();
            return;
        }

        // Sublevel targets are checked first, matching the order used by guidance.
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

        // The entity already knows its chunk coordinates, so no floor or shift is needed here.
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
     * Frees all three slots. Off the server there is nothing to unforce, so only the flags are
     * cleared.
     */
    private void releaseForcedChunks() {
        if (this.level() instanceof ServerLevel serverLevel) {
            this.releaseForcedMissileChunk(serverLevel);
            this.releaseForcedMissileNextChunk(serverLevel);
            this.releaseForcedTargetChunk(serverLevel);
        } else {
            this.hasForcedMissileChunk = false;
            this.hasForcedMissileNextChunk = false;
            this.hasForcedTargetChunk = false;
        }
    }

    private void releaseForcedMissileChunk(ServerLevel serverLevel) {
        if (!this.hasForcedMissileChunk) return;

        // The chunk is only unforced when the next-chunk slot and the target slot do not also hold
        // it; otherwise the flag is cleared and the chunk stays forced for the other slot.
        if ((!this.hasForcedMissileNextChunk || this.forcedMissileChunkX != this.forcedMissileNextChunkX || this.forcedMissileChunkZ != this.forcedMissileNextChunkZ)
                && !this.isForcedTargetChunk(this.forcedMissileChunkX, this.forcedMissileChunkZ)) {
            serverLevel.setChunkForced(this.forcedMissileChunkX, this.forcedMissileChunkZ, false);
        }
        this.hasForcedMissileChunk = false;
    }

    private void releaseForcedMissileNextChunk(ServerLevel serverLevel) {
        if (!this.hasForcedMissileNextChunk) return;

        // Mirrors the current-chunk release: a chunk shared with the current-chunk slot or the
        // target slot stays forced.
        if ((!this.hasForcedMissileChunk || this.forcedMissileNextChunkX != this.forcedMissileChunkX || this.forcedMissileNextChunkZ != this.forcedMissileChunkZ)
                && !this.isForcedTargetChunk(this.forcedMissileNextChunkX, this.forcedMissileNextChunkZ)) {
            serverLevel.setChunkForced(this.forcedMissileNextChunkX, this.forcedMissileNextChunkZ, false);
        }
        this.hasForcedMissileNextChunk = false;
    }

    private void releaseForcedTargetChunk() {
        if (this.level() instanceof ServerLevel serverLevel) {
            this.releaseForcedTargetChunk(serverLevel);
        } else {
            this.hasForcedTargetChunk = false;
        }
    }

    private void releaseForcedTargetChunk(ServerLevel serverLevel) {
        if (!this.hasForcedTargetChunk) return;

        // When the target's chunk is also a missile slot, only the flag is dropped so the
        // missile's own chunk stays loaded.
        if (this.isForcedMissileChunk(this.forcedTargetChunkX, this.forcedTargetChunkZ)) {
            this.hasForcedTargetChunk = false;
            return;
        }

        serverLevel.setChunkForced(this.forcedTargetChunkX, this.forcedTargetChunkZ, false);
        this.hasForcedTargetChunk = false;
    }

    /**
     * True when either missile slot (current or next) holds the given chunk; release code uses it
     * to avoid unforcing a chunk another slot still needs.
     */
    private boolean isForcedMissileChunk(int chunkX, int chunkZ) {
        return (this.hasForcedMissileChunk && this.forcedMissileChunkX == chunkX && this.forcedMissileChunkZ == chunkZ)
            || (this.hasForcedMissileNextChunk && this.forcedMissileNextChunkX == chunkX && this.forcedMissileNextChunkZ == chunkZ);
    }

    /**
     * True when the target slot holds the given chunk.
     */
    private boolean isForcedTargetChunk(int chunkX, int chunkZ) {
        return this.hasForcedTargetChunk && this.forcedTargetChunkX == chunkX && this.forcedTargetChunkZ == chunkZ;
    }

    /**
     * Point half the entity's largest bounding-box dimension ahead along the velocity, or along
     * the look direction when stopped. For example, a 0.5 by 0.5 box puts the nose 0.25 blocks
     * ahead.
     */
    private Vec3 getMissileNosePosition() {
        Vec3 forward = this.getDeltaMovement();
        if (forward.lengthSqr() < 1.0E-6D) {
            forward = this.getLookAngle();
        }
        if (forward.lengthSqr() < 1.0E-6D) {
            return this.position();
        }

        // The larger of width and height stands in for the body length.
        double halfLength = Math.max(this.getBbWidth(), this.getBbHeight()) * 0.5D;
        return this.position().add(forward.normalize().scale(halfLength));
    }

    /**
     * Passes position, heading and half body length to the effects helper each tick on both sides.
     * The look direction is used as a fallback, but unlike the nose helper a zero heading is still
     * passed through.
     */
    private void tickClientFlightEffects() {
        Vec3 forward = this.getDeltaMovement();
        if (forward.lengthSqr() < 1.0E-6D) {
            forward = this.getLookAngle();
        }

        double halfLength = Math.max(this.getBbWidth(), this.getBbHeight()) * 0.5D;
        MissileVisualEffects.tickClientFlightEffects(this, this.position(), forward, halfLength);
    }

    /**
     * Converts the motion vector into yaw/pitch used by entity renderers and client particles.
     */
    private void updateVisualRotation() {
        Vec3 velocity = this.getDeltaMovement();
        // A stopped missile keeps its last rotation rather than snapping to atan2(0,0).
        if (velocity.lengthSqr() < 1.0E-6D) return;

        Vec3 dir = velocity.normalize();
        // For example, a direction of (0, 0.6, 0.8) gives yaw 0 and pitch atan2(0.6, 0.8), about
        // 36.9 degrees.
        this.setYRot((float) (Mth.atan2(dir.x, dir.z) * RAD_TO_DEG));
        this.setXRot((float) (Mth.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)) * RAD_TO_DEG));
    }
}
