// Stand-in for Minecraft's Level: blocks, block entities, entities, neighbour updates, redstone, ticking; sounds, particles and explosions are recorded in public lists.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntityMap = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, Integer> forcedSignals = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<AddedParticle> particles = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();

    public Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.isClientSide = isClientSide; }

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public record AddedParticle(ParticleOptions options, boolean force, double x, double y, double z, double xd, double yd, double zd) {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    @Override public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    @Override public RandomSource getRandom() { return random; }
    /**
     * Always null in this stub, even for a server-side level, so code that needs the server finds
     * none.
     */
    @Override public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public DamageSources damageSources() { return damageSources; }
    @Override public long getGameTime() { return gameTime; }
    public boolean isLoaded(BlockPos pos) { return true; }
    public LevelChunk getChunk(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }

    @Override public BlockState getBlockState(BlockPos pos) { BlockState s = blocks.get(pos); return s != null ? s : Blocks.AIR.defaultBlockState(); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        else if (old.hasBlockEntity() && !old.is(state.getBlock())) removeBlockEntity(pos);
        // If removal logic replaced the state, this stub stops yet reports success; Minecraft
        // stops only when the block differs and then returns false.
        if (getBlockState(pos) != state) return true;
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntityMap.get(pos);
            if (be != null && !be.isValidBlockState(state)) { removeBlockEntity(pos); be = null; }
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else be.setBlockState(state);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        // No depth limit or indirect shape pass in this stub; Minecraft caps chained shape updates
        // and also runs both states' indirect neighbour updates.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) updateNeighbourShapes(pos, state, flags & ~Block.UPDATE_NEIGHBORS);
        return true;
    }
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        // Reuses the neighbour order; Minecraft's shape updates go west, east, north, south, down,
        // up.
        for (Direction d : UPDATE_ORDER) {
            BlockPos n = pos.relative(d);
            BlockState ns = getBlockState(n);
            if (ns.isAir()) continue;
            BlockState updated = ns.updateShape(d.getOpposite(), state, this, n, pos);
            if (updated != ns) setBlock(n, updated, flags | Block.UPDATE_KNOWN_SHAPE);
        }
    }
    @Override public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0)); }
    @Override public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }
    /**
     * This stub always leaves air with no break effect; Minecraft puts back the position's fluid,
     * so a waterlogged block leaves water.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }
    @Override public BlockHitResult clip(ClipContext ctx) { return dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(this).clip(ctx, LevelAccessor.super.clip(ctx)); } // Sable's raycast (its mixin's place)
    public void updateNeighborsAt(BlockPos pos, Block block) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos))) instanceof ICancellableEvent c && c.isCanceled()) return;
        // Notified recursively and at once here; a Minecraft server level queues these updates
        // with a chain limit, so chained updates may run in another order.
        for (Direction d : UPDATE_ORDER) neighborChanged(pos.relative(d), block, pos);
    }
    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) { getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false); }
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {}

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntityMap.get(pos); }
    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntityMap.values()); }
    public void setBlockEntity(BlockEntity be) {
        BlockEntity old = blockEntityMap.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }
    public void removeBlockEntity(BlockPos pos) { BlockEntity be = blockEntityMap.remove(pos); if (be != null) be.setRemoved(); }
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        BlockState state = getBlockState(pos);
        return cap.getCapability(this, pos, state, getBlockEntity(pos), context);
    }

    // Redstone: from signal-source blocks, through conductors, and signals a run forces at a position (emitted to every side).
    public void setSignal(BlockPos pos, int strength) {
        if (strength > 0) forcedSignals.put(pos.immutable(), strength); else forcedSignals.remove(pos);
        updateNeighborsAt(pos, getBlockState(pos).getBlock());
    }
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int s = Math.max(state.getSignal(this, pos, direction), forcedSignals.getOrDefault(pos, 0));
        // For a conductor this stub takes the larger of its own and the incoming direct signal;
        // Minecraft uses only the direct signal.
        return state.isRedstoneConductor(this, pos) ? Math.max(s, getDirectSignalTo(pos)) : s;
    }
    public int getDirectSignal(BlockPos pos, Direction direction) { return Math.max(getBlockState(pos).getDirectSignal(this, pos, direction), forcedSignals.getOrDefault(pos, 0)); }
    public int getDirectSignalTo(BlockPos pos) {
        int max = 0;
        for (Direction d : Direction.values()) max = Math.max(max, getDirectSignal(pos.relative(d), d));
        return max;
    }
    public boolean hasNeighborSignal(BlockPos pos) { return getBestNeighborSignal(pos) > 0; }
    public int getBestNeighborSignal(BlockPos pos) {
        int max = 0;
        for (Direction d : Direction.values()) max = Math.max(max, getSignal(pos.relative(d), d));
        return max;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }
    public void removeEntity(Entity entity) { entities.remove(entity.getId(), entity); }
    public Entity getEntity(int id) { return entities.get(id); }
    public Entity getEntity(UUID id) { for (Entity e : entities.values()) if (e.getUUID().equals(id)) return e; return null; }
    public List<Entity> getAllEntities() { return List.copyOf(entities.values()); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (clazz.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(clazz.cast(e))) out.add(clazz.cast(e));
        return out;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds.add(new PlayedSound(null, x, y, z, sound, source, volume, pitch));
    }
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) { addParticle(options, false, x, y, z, xd, yd, zd); }
    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double xd, double yd, double zd) {
        particles.add(new AddedParticle(options, force, x, y, z, xd, yd, zd));
    }
    /**
     * Only recorded: nothing breaks and no entity is hurt, while Minecraft carries the explosion
     * out.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion e = new Explosion(source, new Vec3(x, y, z), radius, interaction);
        explosions.add(e);
        return e;
    }

    // Game time, then entities (passengers after their vehicle), then block-entity tickers.
    public void tick() {
        // No scheduled or random block ticks or weather run in this stub, unlike a Minecraft
        // server level tick, which runs them.
        gameTime++;
        for (Entity e : getAllEntities()) if (!e.isRemoved() && !e.isPassenger()) tickEntity(e);
        for (BlockEntity be : blockEntities()) {
            if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock eb)) continue;
            tickBlockEntity(be, eb);
        }
    }
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be, EntityBlock block) {
        BlockEntityTicker<T> ticker = block.getTicker(this, be.getBlockState(), (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }
    protected void tickEntity(Entity e) {
        e.setOldPosAndRot();
        e.tickCount++;
        e.tick();
        for (Entity p : e.getPassengers()) tickPassenger(e, p);
    }
    private void tickPassenger(Entity vehicle, Entity passenger) {
        // Returns without dismounting; Minecraft makes such a passenger stop riding.
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) return;
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        passenger.rideTick();
        for (Entity p : passenger.getPassengers()) tickPassenger(passenger, p);
    }
}
