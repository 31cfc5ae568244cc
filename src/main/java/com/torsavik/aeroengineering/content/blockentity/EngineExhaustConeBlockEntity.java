/*
 * Keeps a two-item redstone-link frequency on an engine's exhaust cone and turns a received link
 * signal into a reverse-thrust flag. An inner link object joins Create's redstone link network on
 * the server when the entity initializes and leaves it on invalidate. It is re-registered whenever
 * a frequency slot changes or NBT is read, because its network key is built from the slot
 * contents. The received strength counts only while the engine reports start mode from this tail
 * and at least one slot is filled. When the active state flips, the client is synced and the
 * surrounding engine structure is marked dirty.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.EngineExhaustConeBlock;
import com.torsavik.aeroengineering.content.engine.EngineGoggleTooltips;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.simibubi.create.Create;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class EngineExhaustConeBlockEntity extends SmartBlockEntity
        implements IHaveGoggleInformation, IEngineMonitorable {
    private static final int FREQUENCY_SLOTS = 2;

    /**
     * Slot 0 and slot 1 give the two halves of the link network key; setFrequencyItem stores at
     * most one item per slot.
     */
    private final ItemStackHandler frequencyItems = new ItemStackHandler(FREQUENCY_SLOTS);
    private final ReverseThrustLink link = new ReverseThrustLink();

    /**
     * Guards against adding or removing the link twice; it is only ever set on the server.
     */
    private boolean linkRegistered;
    /**
     * Raw value last delivered by the network; readers should use getReceivedStrength, which
     * applies the start-mode and frequency gates.
     */
    private int receivedStrength;
    /**
     * Game time before which unforced client syncs are skipped; MIN_VALUE lets the first sync
     * through.
     */
    private long nextClientSyncTime = Long.MIN_VALUE;

    public EngineExhaustConeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        registerLink();
    }

    @Override
    public void invalidate() {
        unregisterLink();
        super.invalidate();
    }

    /**
     * Builds a new handler holding copies of both stacks, so edits to the result change neither
     * the live slots nor the network key.
     */
    public ItemStackHandler copyFrequencyItems() {
        ItemStackHandler copy = new ItemStackHandler(FREQUENCY_SLOTS);
        for (int slot = 0; slot < FREQUENCY_SLOTS; slot++) {
            copy.setStackInSlot(slot, frequencyItems.getStackInSlot(slot).copy());
        }
        return copy;
    }

    /**
     * Out-of-range slots are ignored. The stored stack is a copy trimmed to a count of one, so a
     * stack of 16 and a single item give the same key. When that matches the current slot content
     * the method returns early and skips re-registering.
     */
    public void setFrequencyItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= FREQUENCY_SLOTS) {
            return;
        }

        ItemStack copy = stack.copy();
        if (!copy.isEmpty()) {
            copy.setCount(1);
        }

        if (ItemStack.isSameItemSameComponents(frequencyItems.getStackInSlot(slot), copy)) {
            return;
        }

        // Re-register so the link network picks up the new frequency key
        unregisterLink();
        frequencyItems.setStackInSlot(slot, copy);
        // The old strength belonged to the previous frequency; the network supplies a fresh value
        // after registerLink.
        receivedStrength = 0;
        setChanged();
        // Forced so the client sees the new frequency items without waiting out the 10-tick
        // throttle.
        syncToClient(true);
        registerLink();
        notifyEngineChanged();
    }

    /**
     * Returns 0 unless the engine is in start mode and a frequency is set, so a leftover stored
     * strength does not count as reverse thrust.
     */
    public int getReceivedStrength() {
        return isEngineStartModeActive() && hasFrequency() ? receivedStrength : 0;
    }

    public boolean isReverseThrustActive() {
        return getReceivedStrength() > 0;
    }

    /**
     * True only while this is still the block entity at its position and the player is within 8
     * blocks of the block centre (squared distance 64).
     */
    public boolean canPlayerUse(Player player) {
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        EngineGoggleTooltips.addTailEngineFacing(tooltip, getBlockState().getValue(EngineExhaustConeBlock.FACING));
        return true;
    }

    @Override
    public List<EngineMonitorEntry> getMonitorEntries(boolean isPlayerSneaking) {
        // The reverse-thrust entry uses isReverseThrustActive, so it already includes the
        // start-mode and frequency gates.
        return List.of(
                EngineMonitorEntry.of(
                        "facing",
                        Component.translatable("tooltip.aeroengineering.label.facing"),
                        EngineGoggleTooltips.facingValue(EngineGoggleTooltips
                                .tailEngineFacing(getBlockState().getValue(EngineExhaustConeBlock.FACING)))
                ),
                EngineMonitorEntry.of(
                        "reverse_thrust",
                        Component.translatable("tooltip.aeroengineering.label.reverse_thrust"),
                        Component.translatable(isReverseThrustActive()
                                ? "tooltip.aeroengineering.value.active"
                                : "tooltip.aeroengineering.value.inactive")
                )
        );
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        FrequencyStackSerialization.write(tag, registries, "Frequencies", frequencyItems);
        // Client packets also carry the strength, so the client can evaluate isReverseThrustActive
        // itself.
        tag.putInt("ReceivedStrength", receivedStrength);
    }

    @Override
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the frequencies are written here; the received strength is left out.
        super.writeSafe(tag, registries);
        FrequencyStackSerialization.write(tag, registries, "Frequencies", frequencyItems);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Unregistering comes first because read may replace the frequency items that form the
        // link's key. registerLink then re-adds the link under the new key, on the server only.
        int oldStrength = receivedStrength;
        boolean wasRegistered = linkRegistered;
        if (wasRegistered) {
            unregisterLink();
        }

        super.read(tag, registries, clientPacket);
        FrequencyStackSerialization.read(tag, registries, "Frequencies", frequencyItems);
        receivedStrength = tag.getInt("ReceivedStrength");

        registerLink();

        // On the client, the engine structure is marked dirty only when the strength crosses zero.
        if (clientPacket && activeStateChanged(oldStrength, receivedStrength)) {
            notifyEngineChanged();
        }
    }

    private boolean isEngineStartModeActive() {
        return level != null && EngineStructure.isStartModeActiveFromTail(
                level,
                worldPosition,
                getBlockState().getValue(EngineExhaustConeBlock.FACING)
        );
    }

    private boolean hasFrequency() {
        return !frequencyItems.getStackInSlot(0).isEmpty() || !frequencyItems.getStackInSlot(1).isEmpty();
    }

    private Couple<RedstoneLinkNetworkHandler.Frequency> getFrequencyKey() {
        return Couple.create(
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(0)),
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(1))
        );
    }

    /**
     * Server only, and at most once until unregisterLink. The suppress flag is set before
     * addToNetwork so that it covers the first strength delivered after registration;
     * setReceivedStrength clears it.
     */
    private void registerLink() {
        if (level == null || level.isClientSide || linkRegistered) {
            return;
        }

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

    // Throttled client sync; forced syncs bypass the cooldown
    private void syncToClient(boolean force) {
        if (level == null || level.isClientSide) {
            return;
        }

        long gameTime = level.getGameTime();
        if (!force && gameTime < nextClientSyncTime) {
            return;
        }

        // Unforced syncs are limited to one per 10 ticks, and a forced sync restarts the window.
        // For example, a sync at tick 100 blocks unforced ones until tick 110.
        nextClientSyncTime = gameTime + 10L;
        sendData();
    }

    private void notifyEngineChanged() {
        if (level != null) {
            EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
        }
    }

    /**
     * True only when the strength crosses zero, such as 0 to 7 or 7 to 0, but not 7 to 12.
     */
    private boolean activeStateChanged(int oldStrength, int newStrength) {
        return (oldStrength > 0) != (newStrength > 0);
    }

    /**
     * Adapter placed in the link network. It only receives (it transmits 0) and writes into the
     * outer entity's fields.
     */
    private final class ReverseThrustLink implements IRedstoneLinkable {
        private boolean suppressNextSignal;

        private void suppressNextSignal() {
            suppressNextSignal = true;
        }

        @Override
        public int getTransmittedStrength() {
            return 0;
        }

        @Override
        public void setReceivedStrength(int power) {
            // Each branch stores the value, marks the entity changed and syncs when the value
            // differs. The sync is forced, and the engine notified, only when the strength crosses
            // zero, so 5 to 9 goes through the throttle.
            int oldStrength = receivedStrength;

            if (suppressNextSignal) {
                receivedStrength = power;
                suppressNextSignal = false;
                if (oldStrength != power) {
                    setChanged();
                    boolean activeChanged = activeStateChanged(oldStrength, power);
                    syncToClient(activeChanged);
                    if (activeChanged) {
                        notifyEngineChanged();
                    }
                }
                return;
            }

            if (receivedStrength == power) {
                return;
            }

            receivedStrength = power;
            setChanged();
            boolean activeChanged = activeStateChanged(oldStrength, power);
            syncToClient(activeChanged);
            if (activeChanged) {
                notifyEngineChanged();
            }
        }

        @Override
        public boolean isListening() {
            // With both slots empty, the link still sits on the network but does not listen.
            return hasFrequency();
        }

        @Override
        public boolean isAlive() {
            // Becomes false once the entity is removed, its chunk unloads or another block entity
            // takes this position, after which the network can drop the link.
            return level != null
                    && !EngineExhaustConeBlockEntity.this.isRemoved()
                    && !isChunkUnloaded()
                    && level.isLoaded(worldPosition)
                    && level.getBlockEntity(worldPosition) == EngineExhaustConeBlockEntity.this;
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            // Read live from the slots, which is why changing a slot unregisters before the edit
            // and re-registers after it.
            return getFrequencyKey();
        }

        @Override
        public BlockPos getLocation() {
            return worldPosition;
        }
    }
}
