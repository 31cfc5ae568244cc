// Stand-in for Minecraft's Entity: position, rotation, motion, bounding box, passengers, synced data, save/load and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public int tickCount;
    public float fallDistance;
    private boolean noGravity, shiftKeyDown, invisible, invulnerable;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
    public SynchedEntityData getEntityData() { return entityData; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID id) { uuid = id; }
    public DamageSources damageSources() { return level.damageSources(); }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public BlockPos blockPosition() { return blockPosition; }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition); }
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = makeBoundingBox();
    }
    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { bb = box; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public void moveTo(double x, double y, double z, float yaw, float pitch) { setPos(x, y, z); setYRot(yaw); setXRot(pitch); setOldPosAndRot(); }
    /**
     * Moves on either side and leaves riders where they are, while the game moves only on the
     * server and then repositions passengers.
     */
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    /**
     * Copies only the rotation, while the game also copies the position into its previous-position
     * fields.
     */
    public void setOldPosAndRot() { yRotO = yRot; xRotO = xRot; }

    public float getYRot() { return yRot; }
    public void setYRot(float v) { if (Float.isFinite(v)) yRot = v; }
    public float getXRot() { return xRot; }
    public void setXRot(float v) { if (Float.isFinite(v)) xRot = Math.clamp(v % 360, -90F, 90F); }
    public float getViewYRot(float partialTick) { return partialTick == 1 ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1 ? xRot : Mth.lerp(partialTick, xRotO, xRot); }
    public Vec3 getLookAngle() { return getViewVector(1); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * Mth.DEG_TO_RAD, y = -yRot * Mth.DEG_TO_RAD;
        float yc = Mth.cos(y), ys = Mth.sin(y), xc = Mth.cos(x), xs = Mth.sin(x);
        return new Vec3(ys * xc, -xs, yc * xc);
    }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    // Clips a movement of the box against the collision shapes of the blocks it sweeps through, Y first, then the larger horizontal axis last.
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> extra) {
        // Gathers only the given shapes and block shapes, while the game also adds the world
        // border's shape when the box nears it.
        List<AABB> obstacles = new ArrayList<>();
        for (VoxelShape s : extra) obstacles.addAll(s.toAabbs());
        AABB swept = box.expandTowards(movement).inflate(1.0E-7);
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(swept.minX, swept.minY, swept.minZ), BlockPos.containing(swept.maxX, swept.maxY, swept.maxZ))) {
            BlockState state = level.getBlockState(p);
            if (state.isAir()) continue;
            for (AABB b : state.getCollisionShape(level, p, ctx).toAabbs()) obstacles.add(b.move(p));
        }
        double x = movement.x, y = movement.y, z = movement.z;
        y = clip(obstacles, box, Direction.Axis.Y, y);
        box = box.move(0, y, 0);
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst) { z = clip(obstacles, box, Direction.Axis.Z, z); box = box.move(0, 0, z); }
        x = clip(obstacles, box, Direction.Axis.X, x);
        box = box.move(x, 0, 0);
        if (!zFirst) z = clip(obstacles, box, Direction.Axis.Z, z);
        return new Vec3(x, y, z);
    }
    private static double clip(List<AABB> obstacles, AABB box, Direction.Axis axis, double d) {
        if (Math.abs(d) < 1.0E-7) return 0;
        Direction.Axis a = axis == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X, b = axis == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        for (AABB o : obstacles) {
            if (o.max(a) <= box.min(a) + 1.0E-7 || o.min(a) >= box.max(a) - 1.0E-7 || o.max(b) <= box.min(b) + 1.0E-7 || o.min(b) >= box.max(b) - 1.0E-7) continue;
            if (d > 0 && o.min(axis) >= box.max(axis) - 1.0E-7) d = Math.min(d, o.min(axis) - box.max(axis));
            else if (d < 0 && o.max(axis) <= box.min(axis) + 1.0E-7) d = Math.max(d, o.max(axis) - box.min(axis));
        }
        return d;
    }

    public void tick() { baseTick(); }
    /**
     * Empty here, while the game's base tick stores the previous rotation and handles fire, fluids
     * and portals, so nothing updates yRotO and xRotO per tick.
     */
    public void baseTick() {}
    public void rideTick() { setDeltaMovement(Vec3.ZERO); tick(); if (vehicle != null) vehicle.positionRider(this); }
    public void setNoGravity(boolean v) { noGravity = v; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean isInvisible() { return invisible; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Ignores the source, while in the game some sources bypass invulnerability and fire fails
     * against fire-immune entities.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable; }
    public ItemStack getPickResult() { return null; }
    public boolean shouldRenderAtSqrDistance(double distance) { double d = getBoundingBox().getSize() * 64; return distance < d * d; }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean startRiding(Entity target, boolean force) {
        if (target == vehicle || target == this) return false;
        for (Entity e = target; e != null; e = e.vehicle) if (e == this) return false;
        if (!force && !target.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        vehicle = target;
        target.addPassenger(this);
        return true;
    }
    public void stopRiding() { if (vehicle != null) { Entity v = vehicle; vehicle = null; v.removePassenger(this); } }
    public void ejectPassengers() { for (Entity p : getPassengers()) p.stopRiding(); }
    protected void addPassenger(Entity p) { passengers.add(p); }
    protected void removePassenger(Entity p) { passengers.remove(p); }
    protected boolean canAddPassenger(Entity p) { return passengers.isEmpty(); }
    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }
    protected void positionRider(Entity passenger, MoveFunction callback) {
        // Seats the rider at this box's top centre, while the game uses the vehicle's and the
        // rider's attachment points.
        if (hasPassenger(passenger)) callback.accept(passenger, getX(), getY() + getBbHeight(), getZ());
    }

    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        // Every reason stops riding here, while the game leaves the vehicle only for reasons that
        // destroy the entity, not for unloads.
        stopRiding();
        if (level != null) level.removeEntity(this);
    }
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0); }
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        // Sets no pickup delay on the drop, while the game applies its default delay before adding
        // it.
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public Component getName() { return customName != null ? customName : Component.translatable(type.getDescriptionId()); }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putUUID("UUID", uuid);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (invulnerable) tag.putBoolean("Invulnerable", true);
        // Saved as plain text, losing style and translation, while the game stores the name as
        // component JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        addAdditionalSaveData(tag);
        return tag;
    }
    public boolean save(CompoundTag tag) {
        if (isRemoved() && !removalReason.shouldSave() || isPassenger()) return false;
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6), motion = tag.getList("Motion", 6), rot = tag.getList("Rotation", 5);
        // Values are taken as stored, while the game zeroes motion components beyond 10 and clamps
        // and checks the position.
        setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        setYRot(rot.getFloat(0));
        setXRot(rot.getFloat(1));
        setOldPosAndRot();
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        readAdditionalSaveData(tag);
    }
    private static ListTag doubles(double... values) { ListTag l = new ListTag(); for (double v : values) l.add(DoubleTag.valueOf(v)); return l; }
    @Override public String toString() { return getClass().getSimpleName() + "[" + id + " @ " + position + "]"; }

    @FunctionalInterface
    public interface MoveFunction { void accept(Entity entity, double x, double y, double z); }

    public enum RemovalReason {
        /**
         * The game's reasons also carry whether the entity is destroyed, but only the save flag is
         * kept here.
         */
        KILLED(false), DISCARDED(false), UNLOADED_TO_CHUNK(true), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean save;
        RemovalReason(boolean save) { this.save = save; }
        public boolean shouldSave() { return save; }
    }
}
