/*
 * Links an afterburner to a Create redstone link frequency chosen by two item slots, and works out
 * on the client whether and how far to draw its flame. On the server, the link is added to the
 * network in initialize and removed in invalidate. It is also removed and re-added around each
 * frequency change and each read, so it is registered under the current slot key. The received
 * strength is saved and sent to clients, with an immediate send whenever it crosses zero. Each
 * client tick refreshes a nozzle distance and a fan lookup every 20 ticks or when marked dirty.
 * The flame follows the fan's particle state, while the signal counts only in start mode with the
 * combustor at max power.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.AirflowEngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.block.AirflowNozzleBlock;
import com.torsavik.aeroengineering.content.block.EngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.engine.EngineGoggleTooltips;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.EngineSoundHooks;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.Create;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

public class EngineAfterburnerBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, IEngineMonitorable {

    /**
     * The two slots give the two halves of the Couple frequency key built in getFrequencyKey.
     */
    private static final int FREQUENCY_SLOTS = 2;
    /**
     * Ticks between client-side recomputes of the nozzle distance and fan lookup.
     */
    private static final int NOZZLE_CACHE_REFRESH_INTERVAL = 20;
    /**
     * Flame size limits, used only to size the render bounding box.
     */
    private static final double MAX_FLAME_LENGTH = 14.2D;
    private static final double MAX_FLAME_RADIUS = 1.55D;
    private final ItemStackHandler frequencyItems = new ItemStackHandler(FREQUENCY_SLOTS);
    private final AfterburnerLink link = new AfterburnerLink();
    /**
     * Guards registerLink and unregisterLink so the link is never added or removed twice.
     */
    private boolean linkRegistered;
    private int receivedStrength;
    /**
     * Starts at Long.MIN_VALUE so the first unforced sync is not held back by the throttle.
     */
    private long nextClientSyncTime = Long.MIN_VALUE;
    private int cachedNozzleRingDistance;
    /**
     * Starts at Long.MIN_VALUE so the first client tick recomputes the cache.
     */
    private long nextNozzleCacheRefreshTime = Long.MIN_VALUE;
    private boolean nozzleCacheDirty = true;
    private EngineFanBlockEntity cachedFan;
    /**
     * Tells a cached null meaning "looked up, no fan there" apart from "not looked up yet".
     */
    private boolean fanResolved;
    private boolean flameVisible;
    private AABB renderBoundingBox;

    public EngineAfterburnerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        // registerLink does nothing on the client; marking dirty makes the first client tick
        // compute the nozzle distance and fan.
        registerLink();
        markNozzleCacheDirty();
    }

    @Override
    public void invalidate() {
        // Removed before super.invalidate so the network drops this link while the entity is still
        // being torn down.
        unregisterLink();
        super.invalidate();
    }

    @Override
    public void tick() {
        super.tick();
        if (level != null && level.isClientSide) {
            // Only the client does per-tick work; server-side strength changes arrive through
            // AfterburnerLink.setReceivedStrength.
            EngineSoundHooks.tickAfterburner(this);
            refreshRenderCacheIfNeeded();
        }
    }

    public int getCachedNozzleRingDistance() {
        return cachedNozzleRingDistance;
    }

    public boolean isFlameVisible() {
        return flameVisible;
    }

    public Direction getOutputDirection() {
        return getBlockState().getValue(EngineAfterburnerBlock.FACING);
    }

    /**
     * Also drops the cached fan, so the next resolveFan does a fresh level lookup.
     */
    public void markNozzleCacheDirty() {
        nozzleCacheDirty = true;
        fanResolved = false;
        cachedFan = null;
    }

    public AABB getRenderBoundingBox() {
        // Built lazily because a renderer may ask before the first client tick, in which case the
        // box uses a distance of 0.
        if (renderBoundingBox == null) {
            updateRenderBoundingBox();
        }
        return renderBoundingBox;
    }

    private void refreshRenderCacheIfNeeded() {
        if (level == null) {
            return;
        }

        long gameTime = level.getGameTime();
        // Example: a refresh at game time 100 sets the next to 120, unless something marks the
        // cache dirty sooner.
        if (nozzleCacheDirty || gameTime >= nextNozzleCacheRefreshTime) {
            Direction output = getOutputDirection();
            // The airflow variant counts only a nozzle directly in front that faces the same way
            // (1 or 0). Other afterburners ask EngineStructure for the last complete nozzle ring.
            cachedNozzleRingDistance = getBlockState().getBlock() instanceof AirflowEngineAfterburnerBlock
                    ? getAirflowNozzleDistance(output)
                    : EngineStructure.getLastCompleteNozzleRingDistance(level, worldPosition, output);
            nozzleCacheDirty = false;
            // Clearing this forces the fan to be looked up again on every refresh, picking up a
            // fan placed or broken since.
            fanResolved = false;
            nextNozzleCacheRefreshTime = gameTime + NOZZLE_CACHE_REFRESH_INTERVAL;
            updateRenderBoundingBox();
        }

        EngineFanBlockEntity fan = resolveFan();
        // Re-read every client tick, even between cache refreshes, so the flame toggles as soon as
        // the fan's particle state changes.
        flameVisible = fan != null && fan.areAfterburnerParticlesActive();
    }

    private EngineFanBlockEntity resolveFan() {
        if (level == null) {
            return null;
        }

        if (fanResolved) {
            return cachedFan;
        }

        // The fan sits four blocks behind the afterburner, against the output direction.
        BlockPos fanPos = worldPosition.relative(getOutputDirection().getOpposite(), 4);
        // A miss is cached as null too; fanResolved stops repeat lookups until the next refresh or
        // dirty mark.
        cachedFan = level.getBlockEntity(fanPos) instanceof EngineFanBlockEntity fan ? fan : null;
        fanResolved = true;
        return cachedFan;
    }

    private void updateRenderBoundingBox() {
        Direction output = getOutputDirection();
        Vec3 start = worldPosition.getCenter();
        // Example: facing east with a distance of 3, the box runs from the block centre 17.2
        // blocks east, then grows by 1.55 on every side.
        Vec3 end = start.add(Vec3.atLowerCornerOf(output.getNormal()).scale(cachedNozzleRingDistance + MAX_FLAME_LENGTH));
        renderBoundingBox = new AABB(start, end).inflate(MAX_FLAME_RADIUS);
    }

    private int getAirflowNozzleDistance(Direction output) {
        BlockState nozzleState = level.getBlockState(worldPosition.relative(output));
        return nozzleState.is(ModBlocks.AIRFLOW_NOZZLE.get())
                && nozzleState.getValue(AirflowNozzleBlock.FACING) == output ? 1 : 0;
    }

    /**
     * Each stack is copied, so changes to the returned handler do not touch this entity's slots or
     * link key.
     */
    public ItemStackHandler copyFrequencyItems() {
        ItemStackHandler copy = new ItemStackHandler(FREQUENCY_SLOTS);
        for (int slot = 0; slot < FREQUENCY_SLOTS; slot++) {
            copy.setStackInSlot(slot, frequencyItems.getStackInSlot(slot).copy());
        }
        return copy;
    }

    /**
     * Out-of-range slots are ignored, and stored items are trimmed to a count of 1.
     */
    public void setFrequencyItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= FREQUENCY_SLOTS) {
            return;
        }

        ItemStack copy = stack.copy();
        if (!copy.isEmpty()) {
            copy.setCount(1);
        }

        // Setting the same item with the same components is a no-op, which avoids a needless
        // re-registration and sync.
        if (ItemStack.isSameItemSameComponents(frequencyItems.getStackInSlot(slot), copy)) {
            return;
        }

        // The network key is read from these slots, so the link is removed under the old key
        // before the slot changes and added back under the new one.
        unregisterLink();
        frequencyItems.setStackInSlot(slot, copy);
        // The old strength belonged to the old frequency; the network's next call sets the new
        // value.
        receivedStrength = 0;
        setChanged();
        syncToClient(true);
        registerLink();
        notifyAttachedAirflowNozzle();
    }

    public boolean isAfterburnerSignalActive() {
        // Needs all four: start mode, a strength above zero, at least one frequency item and a
        // combustor at max power.
        return isEngineStartModeActive() && receivedStrength > 0 && hasFrequency() && isCombustorAtMaxPower();
    }

    public int getReceivedStrength() {
        // Gives the raw strength only under the same engine conditions, otherwise 0.
        return isEngineStartModeActive() && hasFrequency() && isCombustorAtMaxPower() ? receivedStrength : 0;
    }

    public boolean isEngineStartModeActive() {
        return level != null && EngineStructure.isStartModeActiveFromTail(level, worldPosition, getOutputDirection());
    }

    private boolean isCombustorAtMaxPower() {
        return level != null && EngineStructure.isCombustorAtMaxPowerFromTail(level, worldPosition, getOutputDirection());
    }

    public boolean canPlayerUse(Player player) {
        // 64 is 8 squared, so the player must be within 8 blocks of the block centre, and this
        // must still be the entity at that position.
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        EngineGoggleTooltips.addTailEngineFacing(
                tooltip,
                getBlockState().getValue(EngineAfterburnerBlock.FACING)
        );
        return true;
    }

    @Override
    public List<EngineMonitorEntry> getMonitorEntries(boolean isPlayerSneaking) {
        // A single "facing" entry, using the same tail-facing value as the goggle tooltip.
        return List.of(EngineMonitorEntry.of(
                "facing",
                Component.translatable("tooltip.aeroengineering.label.facing"),
                EngineGoggleTooltips.facingValue(EngineGoggleTooltips.tailEngineFacing(getBlockState().getValue(EngineAfterburnerBlock.FACING)))
        ));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        FrequencyStackSerialization.write(tag, registries, "Frequencies", frequencyItems);
        tag.putInt("ReceivedStrength", receivedStrength);
    }

    @Override
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeSafe(tag, registries);
        // Saves only the frequencies, leaving out ReceivedStrength.
        FrequencyStackSerialization.write(tag, registries, "Frequencies", frequencyItems);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // The old strength is kept to detect a zero crossing. The link is removed first because
        // reading replaces the slots that form its key.
        int oldReceivedStrength = receivedStrength;
        boolean wasRegistered = linkRegistered;
        if (wasRegistered) {
            unregisterLink();
        }
        super.read(tag, registries, clientPacket);
        FrequencyStackSerialization.read(tag, registries, "Frequencies", frequencyItems);
        receivedStrength = tag.getInt("ReceivedStrength");
        // Re-registers under the newly read key; on the client this does nothing.
        registerLink();

        // Only a client packet whose strength crosses zero dirties the local caches and the
        // surrounding engine structure.
        if (clientPacket && didActiveStateChange(oldReceivedStrength, receivedStrength) && level != null) {
            markNozzleCacheDirty();
            EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
        }
    }

    private void syncToClient(boolean force) {
        if (level == null || level.isClientSide) {
            return;
        }

        long gameTime = level.getGameTime();
        // Unforced syncs go out at most once every 10 ticks. Example: a forced send at 50 blocks
        // unforced ones until 60.
        if (!force && gameTime < nextClientSyncTime) {
            return;
        }

        nextClientSyncTime = gameTime + 10L;
        sendData();
    }

    private void registerLink() {
        if (level == null || level.isClientSide || linkRegistered) {
            return;
        }

        // Flags the first strength the network delivers after this add.
        link.suppressNextSignal();
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, link);
        linkRegistered = true;
    }

    private void unregisterLink() {
        if (level == null || level.isClientSide || !linkRegistered) {
            return;
        }

        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, link);
        linkRegistered = false;
    }

    /**
     * An empty slot still gives a Frequency half, so one item is enough for a key.
     */
    private Couple<RedstoneLinkNetworkHandler.Frequency> getFrequencyKey() {
        return Couple.create(
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(0)),
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(1))
        );
    }

    private boolean hasFrequency() {
        return !frequencyItems.getStackInSlot(0).isEmpty()
                || !frequencyItems.getStackInSlot(1).isEmpty();
    }

    private final class AfterburnerLink implements IRedstoneLinkable {
        private boolean suppressNextSignal;

        private void suppressNextSignal() {
            suppressNextSignal = true;
        }

        @Override
        public int getTransmittedStrength() {
            // The link only receives; it never transmits a signal.
            return 0;
        }

        @Override
        public void setReceivedStrength(int power) {
            int oldStrength = receivedStrength;
            // The first call after registration clears the flag whether or not the value changed.
            // It then applies the change with the same effects as the normal path.
            if (suppressNextSignal) {
                receivedStrength = power;
                suppressNextSignal = false;
                if (oldStrength != power) {
                    setChanged();
                    syncToClient(didActiveStateChange(oldStrength, power));
                    if (didActiveStateChange(oldStrength, power)) {
                        markNozzleCacheDirty();
                        notifyAttachedAirflowNozzle();
                        EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
                    }
                }
                return;
            }

            if (receivedStrength == power) {
                return;
            }

            receivedStrength = power;
            setChanged();
            // Only a zero crossing forces the sync. Example: 5 to 7 is throttled, while 0 to 5 is
            // sent at once and also dirties the nozzle, fan and structure state.
            syncToClient(didActiveStateChange(oldStrength, power));
            if (didActiveStateChange(oldStrength, power)) {
                markNozzleCacheDirty();
                notifyAttachedAirflowNozzle();
                EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
            }
        }

        @Override
        public boolean isListening() {
            // The link listens only while at least one frequency slot holds an item.
            return hasFrequency();
        }

        @Override
        public boolean isAlive() {
            // The link counts as alive only while the level is present, the entity is not removed,
            // its chunk is loaded and this is still the entity at its position.
            return level != null
                    && !isRemoved()
                    && !isChunkUnloaded()
                    && level.isLoaded(worldPosition)
                    && level.getBlockEntity(worldPosition) == EngineAfterburnerBlockEntity.this;
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            return getFrequencyKey();
        }

        @Override
        public BlockPos getLocation() {
            return worldPosition;
        }
    }

    private boolean didActiveStateChange(int oldStrength, int newStrength) {
        // Example: 3 to 0 is true, 3 to 9 is false and 0 to 0 is false.
        return (oldStrength > 0) != (newStrength > 0);
    }

    private void notifyAttachedAirflowNozzle() {
        // Passes this position and output direction so the nozzle block entity can react to the
        // change.
        AirflowNozzleBlockEntity.notifyFromAfterburner(level, worldPosition, getOutputDirection());
    }

}
