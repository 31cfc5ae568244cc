/*
 * Runs an engine combustor that stores up to 200 mb of aviation kerosene, keeps a start mode on or
 * off, and keeps an internal redstone strength from 0 to 15 that sets how fast fuel burns. Three
 * redstone-link receivers are keyed by pairs of frequency items: two step the strength up or down
 * by pulseStep on a rising edge, and one toggles start mode. In external mode the strength follows
 * the neighbouring redstone signal instead. Each server tick checks start mode against the engine
 * core, burns fuel, and sends any client sync that was held back. State changes go out to
 * connectable turbines, to a gearbox bound within one block on each axis, and to an airflow
 * nozzle. Links are removed before the frequency items change and added back afterwards, and the
 * first strength each link gets after it is added is only recorded.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.content.block.EngineAfterburnerBlock;
import com.torsavik.aeroengineering.content.block.EngineCombustorBlock;
import com.torsavik.aeroengineering.content.engine.EngineGoggleTooltips;
import com.torsavik.aeroengineering.content.engine.EngineKineticConnections;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.EngineSoundHooks;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.torsavik.aeroengineering.registry.ModFluids;
import com.simibubi.create.Create;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.createmod.catnip.data.Couple;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public class EngineCombustorBlockEntity extends KineticBlockEntity implements IEngineMonitorable {
    /**
     * Size of the single tank in mb. fill() never lets the stored amount go above this.
     */
    private static final int TANK_CAPACITY = 200;
    /**
     * Ticks between burns of the throttle share of fuel, so getFuelConsumptionRate() is an amount
     * per second.
     */
    private static final int FUEL_CONSUMPTION_INTERVAL = 20;
    /**
     * Start mode alone burns 1 mb every this many ticks.
     */
    private static final int START_MODE_FUEL_CONSUMPTION_INTERVAL = 40;
    /**
     * Per-second figure for the idle burn: 1 mb every 40 ticks is 0.5 mb/s at 20 ticks per second.
     * It is used only for display.
     */
    private static final double START_MODE_FUEL_CONSUMPTION_RATE = 0.5D;
    /**
     * The six slots form three pairs: increase (0,1), decrease (2,3) and start (4,5). Each pair
     * builds one link's network key.
     */
    private static final int FREQUENCY_SLOTS = 6;
    private static final int INCREASE_FIRST_SLOT = 0;
    private static final int INCREASE_SECOND_SLOT = 1;
    private static final int DECREASE_FIRST_SLOT = 2;
    private static final int DECREASE_SECOND_SLOT = 3;
    private static final int START_FIRST_SLOT = 4;
    private static final int START_SECOND_SLOT = 5;
    /**
     * Factor applied to the throttle burn while an engaged afterburner sits behind a connected
     * turbine.
     */
    private static final int AFTERBURNER_FUEL_CONSUMPTION_MULTIPLIER = 4;

    /**
     * Changed in place by shrink and grow, so getters and the fluid handler hand out copies.
     */
    private FluidStack storedFluid = FluidStack.EMPTY;
    private final IFluidHandler fluidHandler = new CombustorFluidHandler();
    private final ItemStackHandler frequencyItems = new ItemStackHandler(FREQUENCY_SLOTS);
    private final CombustorLink increaseLink = new CombustorLink(true);
    private final CombustorLink decreaseLink = new CombustorLink(false);
    private final StartModeLink startModeLink = new StartModeLink();

    /**
     * Throttle level from 0 to 15. Every path that turns start mode off also sets it to 0.
     */
    private int redstoneStrength;
    /**
     * Amount each rising edge on the increase or decrease link adds or removes, from 1 to 15.
     */
    private int pulseStep = 1;
    /**
     * The last power seen on each link. It is kept even while pulses are ignored, so a rising edge
     * is always measured from the real previous level.
     */
    private int lastIncreaseSignal;
    private int lastDecreaseSignal;
    private int lastStartSignal;
    private boolean startModeActive;
    /**
     * When true, the strength copies the best neighbouring redstone signal instead of reacting to
     * link pulses.
     */
    private boolean externalRedstonePowerMode;
    @Nullable
    private BlockPos boundGearboxPos;
    /**
     * Stops the three links from being added to or removed from the network twice.
     */
    private boolean linksRegistered;
    /**
     * Starts at the lowest long value so the first sync is never held back.
     */
    private long nextClientSyncTime = Long.MIN_VALUE;
    private boolean clientSyncPending;

    public EngineCombustorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Every side gets the same handler, whatever direction is asked for.
     */
    public IFluidHandler getFluidHandler(Direction side) {
        return fluidHandler;
    }

    public int getTankCapacity() {
        return TANK_CAPACITY;
    }

    public FluidStack getStoredFluid() {
        return storedFluid.copy();
    }

    /**
     * Copies each stack, so changes made by the caller cannot change the link keys.
     */
    public ItemStackHandler copyFrequencyItems() {
        ItemStackHandler copy = new ItemStackHandler(FREQUENCY_SLOTS);
        for (int slot = 0; slot < FREQUENCY_SLOTS; slot++) {
            copy.setStackInSlot(slot, frequencyItems.getStackInSlot(slot).copy());
        }
        return copy;
    }

    /**
     * Slots outside 0 to 5 are ignored. The item is cut to a count of 1, and an identical item
     * changes nothing. Links are removed before the slot changes because getNetworkKey reads these
     * slots; adding them back afterwards files them under the new key.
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

        unregisterLinks();
        frequencyItems.setStackInSlot(slot, copy);
        setChanged();
        syncToClient();
        registerLinks();
    }

    public int getRedstoneStrength() {
        return redstoneStrength;
    }

    /**
     * Throttle burn per 20 ticks. For example, strength 5 burns 5 mb, or 20 mb with an engaged
     * afterburner. It is 0 unless start mode is on with kerosene in the tank.
     */
    public int getFuelConsumptionRate() {
        return startModeActive && ModFluids.isAviationKerosene(storedFluid)
                ? redstoneStrength * getAfterburnerFuelConsumptionMultiplier()
                : 0;
    }

    /**
     * The same burn without the afterburner factor.
     */
    public int getBaseFuelConsumptionRate() {
        return startModeActive && ModFluids.isAviationKerosene(storedFluid)
                ? redstoneStrength
                : 0;
    }

    /**
     * Total burn per second shown to players. Strength 5 with no afterburner gives 0.5 + 5 = 5.5
     * mb/s; with an afterburner it gives 20.5.
     */
    public double getTotalFuelConsumptionRate() {
        return startModeActive && ModFluids.isAviationKerosene(storedFluid)
                ? START_MODE_FUEL_CONSUMPTION_RATE + getFuelConsumptionRate()
                : 0.0D;
    }

    /**
     * Any strength is forced to 0 while start mode is off, then clamped, so 14 plus a step of 3
     * gives 15. An unchanged value returns early, so turbines, gearbox and nozzle are told only
     * about real changes.
     */
    public void setRedstoneStrength(int strength) {
        if (!startModeActive) {
            strength = 0;
        }

        int clamped = Mth.clamp(strength, 0, 15);
        if (redstoneStrength == clamped) {
            return;
        }

        redstoneStrength = clamped;
        setChanged();
        syncToClient();
        updateConnectedTurbines();
        updateBoundGearbox();
        notifyConnectedAirflowNozzle();
    }

    public void resetRedstoneStrength() {
        setRedstoneStrength(0);
    }

    public int getPulseStep() {
        return pulseStep;
    }

    public boolean isStartModeActive() {
        return startModeActive;
    }

    public boolean isExternalRedstonePowerMode() {
        return externalRedstonePowerMode;
    }

    /**
     * Turning the mode on reads the neighbour signal at once. Turning it off leaves the current
     * strength where it is.
     */
    public void setExternalRedstonePowerMode(boolean externalRedstonePowerMode) {
        if (this.externalRedstonePowerMode == externalRedstonePowerMode) {
            return;
        }

        this.externalRedstonePowerMode = externalRedstonePowerMode;
        if (externalRedstonePowerMode) {
            updateExternalRedstoneStrength();
        }

        setChanged();
        syncToClient();
    }

    /**
     * Clamped to 1..15, so a step of 0 becomes 1.
     */
    public void setPulseStep(int step) {
        int clamped = Mth.clamp(step, 1, 15);
        if (pulseStep == clamped) {
            return;
        }

        pulseStep = clamped;
        setChanged();
        syncToClient();
    }

    @Override
    public void initialize() {
        super.initialize();
        clearInvalidGearboxBinding();
        registerLinks();
        updateConnectedTurbines();
        updateBoundGearbox();
    }

    @Override
    public void invalidate() {
        unregisterLinks();
        super.invalidate();
    }

    /**
     * Called when the block goes away: turbines recompute, and the bound gearbox learns this
     * combustor is gone.
     */
    public void onBlockRemoved() {
        markConnectedTurbinesDirty();
        notifyBoundGearboxRemoved();
    }

    @Override
    public void tick() {
        super.tick();

        if (level != null && level.isClientSide) {
            EngineSoundHooks.tickCombustor(this);
            return;
        }

        if (startModeActive && !isEngineCoreComplete()) {
            setStartModeActive(false);
        }

        if (!startModeActive && redstoneStrength != 0) {
            setRedstoneStrength(0);
        }

        if (startModeActive && externalRedstonePowerMode) {
            updateExternalRedstoneStrength();
        }

        consumeFuel();
        // syncToClient checks the time again, so the update may stay pending for a few more ticks.
        if (clientSyncPending) {
            syncToClient();
        }
    }

    @Override
    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        return EngineKineticConnections.canConnect(state, worldPosition, otherState, other.getBlockPos());
    }

    /**
     * Passes rotation through at a 1:1 ratio to any block it may connect to, and gives 0 to all
     * others.
     */
    @Override
    public float propagateRotationTo(
            KineticBlockEntity target,
            BlockState stateFrom,
            BlockState stateTo,
            BlockPos diff,
            boolean connectedViaAxes,
            boolean connectedViaCogs
    ) {
        return EngineKineticConnections.canConnect(stateFrom, worldPosition, stateTo, target.getBlockPos()) ? 1.0F : 0.0F;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);

        if (!storedFluid.isEmpty()) {
            tag.put("StoredFluid", storedFluid.saveOptional(registries));
        }
        FrequencyStackSerialization.write(tag, registries, "Frequencies", frequencyItems);
        tag.putInt("RedstoneStrength", redstoneStrength);
        tag.putInt("PulseStep", pulseStep);
        tag.putBoolean("StartModeActive", startModeActive);
        tag.putBoolean("ExternalRedstonePowerMode", externalRedstonePowerMode);
        if (!clientPacket) {
            tag.putInt("LastIncreaseSignal", lastIncreaseSignal);
            tag.putInt("LastDecreaseSignal", lastDecreaseSignal);
            tag.putInt("LastStartSignal", lastStartSignal);
            if (boundGearboxPos != null) {
                tag.put("BoundGearbox", NbtUtils.writeBlockPos(boundGearboxPos));
            }
        }
        writeBoundGearboxOffset(tag);
    }

    @Override
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeSafe(tag, registries);

        FrequencyStackSerialization.write(tag, registries, "Frequencies", frequencyItems);
        tag.putInt("PulseStep", pulseStep);
        tag.putBoolean("ExternalRedstonePowerMode", externalRedstonePowerMode);
        writeBoundGearboxOffset(tag);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        boolean oldStartModeActive = startModeActive;
        int oldRedstoneStrength = redstoneStrength;
        BlockPos oldBoundGearboxPos = boundGearboxPos;
        boolean wasRegistered = linksRegistered;
        if (wasRegistered) {
            unregisterLinks();
        }

        super.read(tag, registries, clientPacket);

        storedFluid = tag.contains("StoredFluid")
                ? FluidStack.parseOptional(registries, tag.getCompound("StoredFluid"))
                : FluidStack.EMPTY;
        FrequencyStackSerialization.read(tag, registries, "Frequencies", frequencyItems);
        redstoneStrength = Mth.clamp(tag.getInt("RedstoneStrength"), 0, 15);
        pulseStep = Mth.clamp(tag.contains("PulseStep") ? tag.getInt("PulseStep") : 1, 1, 15);
        startModeActive = tag.getBoolean("StartModeActive");
        externalRedstonePowerMode = tag.getBoolean("ExternalRedstonePowerMode");
        if (!clientPacket) {
            lastIncreaseSignal = tag.getInt("LastIncreaseSignal");
            lastDecreaseSignal = tag.getInt("LastDecreaseSignal");
            lastStartSignal = tag.getInt("LastStartSignal");
            // The server prefers the saved absolute position. If that is missing or more than one
            // block away, it falls back to the relative offset.
            boundGearboxPos = tag.contains("BoundGearbox")
                    ? NbtUtils.readBlockPos(tag, "BoundGearbox").orElse(null)
                    : null;
            if (!isGearboxBindingInRange(boundGearboxPos)) {
                boundGearboxPos = readBoundGearboxOffset(tag);
            }
            clearInvalidGearboxBinding();
        } else {
            // The client rebuilds the binding only from the offset.
            boundGearboxPos = readBoundGearboxOffset(tag);
        }
        // Keeps the rule that strength is 0 whenever start mode is off, even when the tag says
        // otherwise.
        if (!startModeActive) {
            redstoneStrength = 0;
        }

        registerLinks();
        // On the client, a change in start mode or gearbox binding makes the nearby engine
        // structure recompute.
        if (clientPacket && (oldStartModeActive != startModeActive || !Objects.equals(oldBoundGearboxPos, boundGearboxPos)) && level != null) {
            EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
        }
        if (clientPacket && (oldStartModeActive != startModeActive || oldRedstoneStrength != redstoneStrength)) {
            markConnectedTurbinesDirty();
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);

        EngineGoggleTooltips.addCombustorEngineFacing(
                tooltip,
                getBlockState().getValue(EngineCombustorBlock.FACING)
        );

        // An empty tank shows the translated "none" value instead of a fluid name.
        Component fluidName = storedFluid.isEmpty()
                ? Component.translatable("tooltip.aeroengineering.value.none")
                : storedFluid.getHoverName();
        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.fluid")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(fluidName.copy().withStyle(ChatFormatting.AQUA)));

        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.fluid_buffer")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(storedFluid.getAmount() + " / " + TANK_CAPACITY + " mb")
                        .withStyle(ChatFormatting.AQUA)));

        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.internal_redstone")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(String.valueOf(redstoneStrength))
                        .withStyle(ChatFormatting.AQUA)));

        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.engine_start_mode")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable(startModeActive
                                ? "tooltip.aeroengineering.value.active"
                                : "tooltip.aeroengineering.value.inactive")
                        .withStyle(startModeActive ? ChatFormatting.GREEN : ChatFormatting.RED)));

        tooltip.add(Component.literal(" ")
                .append(Component.translatable("tooltip.aeroengineering.label.fuel_consumption")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(formatFuelRate(getTotalFuelConsumptionRate()) + " mb/s")
                        .withStyle(ChatFormatting.AQUA)));
        return true;
    }

    @Override
    public List<EngineMonitorEntry> getMonitorEntries(boolean isPlayerSneaking) {
        Component fluidName = storedFluid.isEmpty()
                ? Component.translatable("tooltip.aeroengineering.value.none")
                : storedFluid.getHoverName();

        return List.of(
                EngineMonitorEntry.of(
                        "facing",
                        Component.translatable("tooltip.aeroengineering.label.facing"),
                        EngineGoggleTooltips.facingValue(getBlockState().getValue(EngineCombustorBlock.FACING))
                ),
                EngineMonitorEntry.of(
                        "fluid",
                        Component.translatable("tooltip.aeroengineering.label.fluid"),
                        fluidName
                ),
                EngineMonitorEntry.of(
                        "fluid_buffer",
                        Component.translatable("tooltip.aeroengineering.label.fluid_buffer"),
                        Component.literal(storedFluid.getAmount() + " / " + TANK_CAPACITY + " mb")
                ),
                EngineMonitorEntry.of(
                        "internal_redstone",
                        Component.translatable("tooltip.aeroengineering.label.internal_redstone"),
                        Component.literal(String.valueOf(redstoneStrength))
                ),
                new EngineMonitorEntry(
                        "engine_start_mode",
                        Component.translatable("tooltip.aeroengineering.label.engine_start_mode"),
                        Component.translatable(startModeActive
                                ? "tooltip.aeroengineering.value.active"
                                : "tooltip.aeroengineering.value.inactive"),
                        startModeActive ? ChatFormatting.GREEN : ChatFormatting.RED
                ),
                EngineMonitorEntry.of(
                        "fuel_consumption",
                        Component.translatable("tooltip.aeroengineering.label.fuel_consumption"),
                        Component.literal(formatFuelRate(getTotalFuelConsumptionRate()) + " mb/s")
                )
        );
    }

    /**
     * Runs only on the server while start mode is on. At game time 40 with strength 5 and no
     * afterburner, both intervals divide, so 1 + 5 = 6 mb burn; at time 60 only the 20-tick
     * interval divides, giving 5 mb.
     */
    private void consumeFuel() {
        if (level == null || level.isClientSide || !startModeActive) {
            return;
        }

        // A tank that does not hold aviation kerosene cannot sustain start mode.
        if (!ModFluids.isAviationKerosene(storedFluid)) {
            setStartModeActive(false);
            return;
        }

        long gameTime = level.getGameTime();
        int consumed = 0;
        if (gameTime % START_MODE_FUEL_CONSUMPTION_INTERVAL == 0L) {
            consumed++;
        }
        if (redstoneStrength > 0 && gameTime % FUEL_CONSUMPTION_INTERVAL == 0L) {
            consumed += getFuelConsumptionRate();
        }
        if (consumed <= 0) {
            return;
        }

        boolean wasEmpty = storedFluid.isEmpty();
        // The burn is capped at what is stored, so asking for 6 mb with 4 mb left burns 4 mb and
        // empties the tank.
        storedFluid.shrink(Math.min(consumed, storedFluid.getAmount()));
        if (storedFluid.getAmount() <= 0) {
            // Running dry sets the fields directly, without setStartModeActive. After that, only
            // the turbine update and nozzle notice below follow.
            storedFluid = FluidStack.EMPTY;
            startModeActive = false;
            redstoneStrength = 0;
        }
        setChanged();
        syncToClient();

        // Turbines are told only when the tank switches between empty and non-empty.
        if (wasEmpty != storedFluid.isEmpty()) {
            updateConnectedTurbines();
        }
        // The nozzle hears about a stopped engine or a zero throttle.
        if (!startModeActive || redstoneStrength == 0) {
            notifyConnectedAirflowNozzle();
        }
    }

    /**
     * Whole numbers print without a decimal, so 5.0 shows "5" and 5.5 shows "5.5".
     */
    private static String formatFuelRate(double rate) {
        return rate == Math.rint(rate)
                ? String.valueOf((int) rate)
                : String.format("%.1f", rate);
    }

    // Sends block entity data to clients at most once every 10 ticks; an update held back is sent when the wait is over.
    private void syncToClient() {
        if (level == null || level.isClientSide) {
            return;
        }

        long gameTime = level.getGameTime();
        if (gameTime < nextClientSyncTime) {
            clientSyncPending = true;
            return;
        }

        // Opens the next send window 10 ticks from now, and clears the pending flag because this
        // send carries the latest state.
        nextClientSyncTime = gameTime + 10L;
        clientSyncPending = false;
        sendData();
    }

    /**
     * Server only. Each link is told to only record its next received strength before it is added,
     * so a signal already present is not taken as a fresh edge.
     */
    private void registerLinks() {
        if (level == null || level.isClientSide || linksRegistered) {
            return;
        }

        increaseLink.suppressNextSignal();
        decreaseLink.suppressNextSignal();
        startModeLink.suppressNextSignal();
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, increaseLink);
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, decreaseLink);
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, startModeLink);
        linksRegistered = true;
    }

    private void unregisterLinks() {
        if (level == null || level.isClientSide || !linksRegistered) {
            return;
        }

        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, increaseLink);
        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, decreaseLink);
        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, startModeLink);
        linksRegistered = false;
    }

    /**
     * In external mode, or while start mode is off, the power is only stored. Otherwise a change
     * from 0 or less to a positive level moves the strength by pulseStep. For example, strength 7
     * with step 4 gives 3 on a decrease edge, and another edge gives -1, which clamps to 0.
     */
    private void receiveLinkedSignal(boolean increase, int power) {
        if (externalRedstonePowerMode) {
            if (increase) {
                lastIncreaseSignal = power;
            } else {
                lastDecreaseSignal = power;
            }
            return;
        }

        if (!startModeActive) {
            if (increase) {
                lastIncreaseSignal = power;
            } else {
                lastDecreaseSignal = power;
            }
            return;
        }

        int previous = increase ? lastIncreaseSignal : lastDecreaseSignal;
        if (increase) {
            lastIncreaseSignal = power;
        } else {
            lastDecreaseSignal = power;
        }

        if (previous <= 0 && power > 0) {
            setRedstoneStrength(redstoneStrength + (increase ? pulseStep : -pulseStep));
        }
    }

    /**
     * A rising edge flips start mode even in external mode. The edge is stored even when turning
     * on is refused for an incomplete core.
     */
    private void receiveStartModeSignal(int power) {
        int previous = lastStartSignal;
        lastStartSignal = power;
        if (previous <= 0 && power > 0) {
            setStartModeActive(!startModeActive);
        }
    }

    /**
     * Turning on is refused without a complete engine core. Turning off zeros the strength.
     * Turning on in external mode copies the neighbour signal straight into the field. The
     * adjacent-gearbox rebind runs before updateBoundGearbox, so the update reaches whichever
     * gearbox is bound by then.
     */
    private void setStartModeActive(boolean active) {
        if (active && !isEngineCoreComplete()) {
            return;
        }

        if (startModeActive == active) {
            return;
        }

        startModeActive = active;
        if (!startModeActive) {
            redstoneStrength = 0;
        } else if (externalRedstonePowerMode) {
            redstoneStrength = Mth.clamp(level == null ? 0 : level.getBestNeighborSignal(worldPosition), 0, 15);
        }
        setChanged();
        syncToClient();
        updateConnectedTurbines();
        restoreAdjacentGearboxBinding();
        updateBoundGearbox();
        EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
        notifyConnectedAirflowNozzle();
    }

    /**
     * Walks from this block along its facing to find the intake and asks the cached structure
     * there. With no intake found, the core counts as incomplete.
     */
    private boolean isEngineCoreComplete() {
        if (level == null) {
            return false;
        }

        Direction front = getBlockState().getValue(EngineCombustorBlock.FACING);
        BlockPos intakePos = EngineStructure.findIntakeFromCombustor(level, worldPosition, front);
        return intakePos != null
                && EngineStructure.getCached(level, intakePos, level.getBlockState(intakePos)).coreComplete();
    }

    /**
     * Goes through setRedstoneStrength, so the value is zeroed while start mode is off and
     * neighbours are told only on a change.
     */
    private void updateExternalRedstoneStrength() {
        setRedstoneStrength(level == null ? 0 : level.getBestNeighborSignal(worldPosition));
    }

    /**
     * Returns true when there is no binding, or when the old one is out of range or no longer
     * points back here; in those cases the stale binding is also cleared. Returns false while the
     * bound gearbox's position is unloaded, because the binding cannot be checked.
     */
    public boolean canAcceptNewGearboxBinding() {
        if (boundGearboxPos == null || level == null) {
            return true;
        }

        if (!isGearboxBindingInRange(boundGearboxPos)) {
            boundGearboxPos = null;
            setChanged();
            return true;
        }

        if (!level.isLoaded(boundGearboxPos)) {
            return false;
        }

        if (level.getBlockEntity(boundGearboxPos) instanceof EngineGearboxBlockEntity gearbox
                && worldPosition.equals(gearbox.getBoundCombustor())) {
            return false;
        }

        boundGearboxPos = null;
        setChanged();
        return true;
    }

    /**
     * Out-of-range positions are rejected. Binding the gearbox that is already bound returns true
     * without changes. The position is stored as an immutable copy because callers may pass the
     * mutable positions that betweenClosed yields.
     */
    public boolean bindGearbox(BlockPos gearboxPos) {
        if (!isGearboxBindingInRange(gearboxPos)) {
            return false;
        }

        if (!canAcceptNewGearboxBinding() && !gearboxPos.equals(boundGearboxPos)) {
            return false;
        }

        BlockPos newBinding = gearboxPos.immutable();
        if (newBinding.equals(boundGearboxPos)) {
            return true;
        }

        boundGearboxPos = newBinding;
        onGearboxBindingChanged();
        return true;
    }

    /**
     * Clears the binding only when it names the given gearbox, so a gearbox cannot remove another
     * gearbox's binding.
     */
    public void clearGearboxBinding(BlockPos gearboxPos) {
        if (boundGearboxPos == null || !boundGearboxPos.equals(gearboxPos)) {
            return;
        }

        boundGearboxPos = null;
        onGearboxBindingChanged();
    }

    /**
     * Also clears the gearbox's side of the link when that gearbox is loaded and still points back
     * here.
     */
    public boolean unbindGearbox() {
        if (boundGearboxPos == null) {
            return false;
        }

        BlockPos gearboxPos = boundGearboxPos;
        boundGearboxPos = null;
        if (level != null && !level.isClientSide && level.isLoaded(gearboxPos)
                && level.getBlockEntity(gearboxPos) instanceof EngineGearboxBlockEntity gearbox
                && worldPosition.equals(gearbox.getBoundCombustor())) {
            gearbox.setBoundCombustor(null);
        }

        onGearboxBindingChanged();
        return true;
    }

    public boolean hasBoundGasTurbineGearbox() {
        return hasBoundGearbox(ModBlocks.GAS_TURBINE_GEARBOX.get());
    }

    public boolean hasBoundTurboshaftGearbox() {
        return hasBoundGearbox(ModBlocks.TURBOSHAFT_GEARBOX.get());
    }

    /**
     * Requires a loaded, in-range position holding the given gearbox block. The client accepts a
     * block match on its own; the server also requires the gearbox entity to name this combustor.
     */
    private boolean hasBoundGearbox(Block gearboxBlock) {
        if (level == null || boundGearboxPos == null || !isGearboxBindingInRange(boundGearboxPos) || !level.isLoaded(boundGearboxPos)) {
            return false;
        }
        if (!level.getBlockState(boundGearboxPos).is(gearboxBlock)) {
            return false;
        }
        if (level.isClientSide) {
            return true;
        }
        return level.getBlockEntity(boundGearboxPos) instanceof EngineGearboxBlockEntity gearbox
                && worldPosition.equals(gearbox.getBoundCombustor());
    }

    private void onGearboxBindingChanged() {
        setChanged();
        syncToClient();
        if (level != null) {
            EngineStructure.markDirtyAround(level, worldPosition, getBlockState());
        }
    }

    /**
     * Drops a binding that has moved out of range, and otherwise lets the gearbox react to the new
     * state.
     */
    private void updateBoundGearbox() {
        if (level == null || level.isClientSide || boundGearboxPos == null || !level.isLoaded(boundGearboxPos)) {
            return;
        }

        if (!isGearboxBindingInRange(boundGearboxPos)) {
            boundGearboxPos = null;
            setChanged();
            return;
        }

        if (level.getBlockEntity(boundGearboxPos) instanceof EngineGearboxBlockEntity gearbox) {
            gearbox.onBoundCombustorStateChanged(this);
        }
    }

    /**
     * Does nothing while a valid, loaded binding exists. Otherwise it scans the 3×3×3 cube around
     * this block and binds the first loaded gearbox that is unbound or already bound here and that
     * bindGearbox accepts, then writes the combustor into the gearbox too.
     */
    private void restoreAdjacentGearboxBinding() {
        if (level == null || level.isClientSide) {
            return;
        }

        if (boundGearboxPos != null && isGearboxBindingInRange(boundGearboxPos) && level.isLoaded(boundGearboxPos)) {
            return;
        }

        for (BlockPos candidatePos : BlockPos.betweenClosed(
                worldPosition.offset(-1, -1, -1),
                worldPosition.offset(1, 1, 1)
        )) {
            if (candidatePos.equals(worldPosition) || !level.isLoaded(candidatePos)) {
                continue;
            }

            if (!(level.getBlockEntity(candidatePos) instanceof EngineGearboxBlockEntity gearbox)) {
                continue;
            }

            BlockPos gearboxBinding = gearbox.getBoundCombustor();
            if ((gearboxBinding != null && !gearboxBinding.equals(worldPosition)) || !bindGearbox(candidatePos)) {
                continue;
            }

            gearbox.setBoundCombustor(worldPosition);
            gearbox.onBoundCombustorStateChanged(this);
            return;
        }
    }

    /**
     * Only a loaded, in-range gearbox is told about the removal.
     */
    private void notifyBoundGearboxRemoved() {
        if (level == null || level.isClientSide || boundGearboxPos == null || !level.isLoaded(boundGearboxPos)) {
            return;
        }

        if (!isGearboxBindingInRange(boundGearboxPos)) {
            return;
        }

        if (level.getBlockEntity(boundGearboxPos) instanceof EngineGearboxBlockEntity gearbox) {
            gearbox.onBoundCombustorRemoved(worldPosition);
        }
    }

    /**
     * Unlike the other clearing paths, this does not call setChanged.
     */
    private void clearInvalidGearboxBinding() {
        if (boundGearboxPos != null && !isGearboxBindingInRange(boundGearboxPos)) {
            boundGearboxPos = null;
        }
    }

    /**
     * Chebyshev distance of at most 1, so diagonals count: an offset of (1,-1,1) is in range,
     * (2,0,0) is not.
     */
    private boolean isGearboxBindingInRange(@Nullable BlockPos gearboxPos) {
        return gearboxPos != null
                && Math.abs(worldPosition.getX() - gearboxPos.getX()) <= 1
                && Math.abs(worldPosition.getY() - gearboxPos.getY()) <= 1
                && Math.abs(worldPosition.getZ() - gearboxPos.getZ()) <= 1;
    }

    /**
     * Stores the gearbox relative to this block. A combustor at (10,64,10) bound to (11,64,10)
     * writes (1,0,0).
     */
    private void writeBoundGearboxOffset(CompoundTag tag) {
        if (boundGearboxPos == null) {
            return;
        }
        tag.put("BoundGearboxOffset", NbtUtils.writeBlockPos(boundGearboxPos.subtract(worldPosition)));
    }

    /**
     * Returns null when the offset is missing, unreadable or more than 1 on any axis.
     */
    @Nullable
    private BlockPos readBoundGearboxOffset(CompoundTag tag) {
        if (!tag.contains("BoundGearboxOffset")) {
            return null;
        }

        BlockPos offset = NbtUtils.readBlockPos(tag, "BoundGearboxOffset").orElse(null);
        if (offset == null) {
            return null;
        }

        BlockPos restored = worldPosition.offset(offset);
        return Math.abs(offset.getX()) <= 1
                && Math.abs(offset.getY()) <= 1
                && Math.abs(offset.getZ()) <= 1
                ? restored
                : null;
    }

    /**
     * Checks all six neighbours and notifies only turbines this block may connect to.
     */
    private void updateConnectedTurbines() {
        if (level == null || level.isClientSide) {
            return;
        }

        for (Direction direction : Direction.values()) {
            BlockPos turbinePos = worldPosition.relative(direction);
            BlockState turbineState = level.getBlockState(turbinePos);
            if (EngineKineticConnections.canConnect(getBlockState(), worldPosition, turbineState, turbinePos)
                    && level.getBlockEntity(turbinePos) instanceof EngineTurbineBlockEntity turbine) {
                turbine.onCombustorStateChanged(this);
            }
        }
    }

    /**
     * Marks every adjacent turbine without checking the connection, and runs on the client as
     * well.
     */
    private void markConnectedTurbinesDirty() {
        if (level == null) {
            return;
        }

        for (Direction direction : Direction.values()) {
            BlockPos turbinePos = worldPosition.relative(direction);
            if (level.getBlockEntity(turbinePos) instanceof EngineTurbineBlockEntity turbine) {
                turbine.markTurbineDirty();
            }
        }
    }

    private int getAfterburnerFuelConsumptionMultiplier() {
        return isConnectedAfterburnerEngaged() ? AFTERBURNER_FUEL_CONSUMPTION_MULTIPLIER : 1;
    }

    /**
     * For each connectable direction, looks one block past the neighbour for a plain or airflow
     * afterburner facing that same direction whose signal is active. The first such afterburner
     * returns true.
     */
    private boolean isConnectedAfterburnerEngaged() {
        if (level == null) {
            return false;
        }

        for (Direction direction : Direction.values()) {
            BlockPos turbinePos = worldPosition.relative(direction);
            BlockState turbineState = level.getBlockState(turbinePos);
            if (!EngineKineticConnections.canConnect(getBlockState(), worldPosition, turbineState, turbinePos)) {
                continue;
            }

            BlockPos afterburnerPos = turbinePos.relative(direction);
            BlockState afterburnerState = level.getBlockState(afterburnerPos);
            if (!(afterburnerState.is(ModBlocks.ENGINE_AFTERBURNER.get())
                    || afterburnerState.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get()))
                    || afterburnerState.getValue(EngineAfterburnerBlock.FACING) != direction) {
                continue;
            }

            if (level.getBlockEntity(afterburnerPos) instanceof EngineAfterburnerBlockEntity afterburner
                    && afterburner.isAfterburnerSignalActive()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The increase key is built from slots 0 and 1, the decrease key from slots 2 and 3.
     */
    private Couple<RedstoneLinkNetworkHandler.Frequency> getFrequencyKey(boolean increase) {
        int firstSlot = increase ? INCREASE_FIRST_SLOT : DECREASE_FIRST_SLOT;
        int secondSlot = increase ? INCREASE_SECOND_SLOT : DECREASE_SECOND_SLOT;
        return Couple.create(
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(firstSlot)),
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(secondSlot))
        );
    }

    private Couple<RedstoneLinkNetworkHandler.Frequency> getStartFrequencyKey() {
        return Couple.create(
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(START_FIRST_SLOT)),
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(START_SECOND_SLOT))
        );
    }

    /**
     * A link listens when at least one of its two slots holds an item.
     */
    private boolean hasFrequency(boolean increase) {
        int firstSlot = increase ? INCREASE_FIRST_SLOT : DECREASE_FIRST_SLOT;
        int secondSlot = increase ? INCREASE_SECOND_SLOT : DECREASE_SECOND_SLOT;
        return !frequencyItems.getStackInSlot(firstSlot).isEmpty()
                || !frequencyItems.getStackInSlot(secondSlot).isEmpty();
    }

    private boolean hasStartFrequency() {
        return !frequencyItems.getStackInSlot(START_FIRST_SLOT).isEmpty()
                || !frequencyItems.getStackInSlot(START_SECOND_SLOT).isEmpty();
    }

    /**
     * The player must be within 8 blocks (64 squared) of the block centre, and this entity must
     * still be the one at that position.
     */
    public boolean canPlayerUse(Player player) {
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    private void notifyConnectedAirflowNozzle() {
        if (level == null || level.isClientSide) {
            return;
        }

        AirflowNozzleBlockEntity.notifyFromCombustor(
                level,
                worldPosition,
                getBlockState().getValue(EngineCombustorBlock.FACING)
        );
    }

    /**
     * Exposes storedFluid as a single tank 0. Any other tank index reports empty with zero
     * capacity.
     */
    private final class CombustorFluidHandler implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tank == 0 ? storedFluid.copy() : FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int tank) {
            return tank == 0 ? TANK_CAPACITY : 0;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return tank == 0 && ModFluids.isAviationKerosene(stack);
        }

        /**
         * Accepts only aviation kerosene that matches the stored fluid and components. With 150 mb
         * stored, offering 100 mb fills 50. Simulation returns the same amount without changing
         * anything.
         */
        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (!isFluidValid(0, resource)) {
                return 0;
            }

            if (!storedFluid.isEmpty() && !FluidStack.isSameFluidSameComponents(storedFluid, resource)) {
                return 0;
            }

            int filled = Math.min(TANK_CAPACITY - storedFluid.getAmount(), resource.getAmount());
            if (filled <= 0) {
                return 0;
            }

            if (action.execute()) {
                boolean wasEmpty = storedFluid.isEmpty();
                if (storedFluid.isEmpty()) {
                    storedFluid = resource.copyWithAmount(filled);
                } else {
                    storedFluid.grow(filled);
                }
                setChanged();
                syncToClient();
                if (wasEmpty != storedFluid.isEmpty()) {
                    updateConnectedTurbines();
                }
            }
            return filled;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Drains only when the requested fluid matches what is stored, then hands off to the
            // amount-based drain.
            if (resource.isEmpty() || storedFluid.isEmpty() || !FluidStack.isSameFluidSameComponents(storedFluid, resource)) {
                return FluidStack.EMPTY;
            }
            return drain(resource.getAmount(), action);
        }

        /**
         * The result is copied before shrinking, so it carries the drained amount. A tank drained
         * to zero is replaced by EMPTY.
         */
        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            if (maxDrain <= 0 || storedFluid.isEmpty()) {
                return FluidStack.EMPTY;
            }

            int drained = Math.min(maxDrain, storedFluid.getAmount());
            FluidStack result = storedFluid.copyWithAmount(drained);
            if (action.execute()) {
                boolean wasEmpty = storedFluid.isEmpty();
                storedFluid.shrink(drained);
                if (storedFluid.getAmount() <= 0) {
                    storedFluid = FluidStack.EMPTY;
                }
                setChanged();
                syncToClient();
                if (wasEmpty != storedFluid.isEmpty()) {
                    updateConnectedTurbines();
                }
            }
            return result;
        }
    }

    /**
     * A receive-only link (it transmits 0) feeding either the increase or the decrease path.
     */
    private final class CombustorLink implements IRedstoneLinkable {
        private final boolean increase;
        private boolean suppressNextSignal;

        private CombustorLink(boolean increase) {
            this.increase = increase;
        }

        private void suppressNextSignal() {
            suppressNextSignal = true;
        }

        @Override
        public int getTransmittedStrength() {
            return 0;
        }

        @Override
        public void setReceivedStrength(int power) {
            // Right after registration the received power is only stored as the last level, so it
            // cannot count as a rising edge.
            if (suppressNextSignal) {
                if (increase) {
                    lastIncreaseSignal = power;
                } else {
                    lastDecreaseSignal = power;
                }
                suppressNextSignal = false;
                return;
            }

            receiveLinkedSignal(increase, power);
        }

        @Override
        public boolean isListening() {
            return hasFrequency(increase);
        }

        @Override
        public boolean isAlive() {
            return level != null
                    && !isRemoved()
                    && !isChunkUnloaded()
                    && level.isLoaded(worldPosition)
                    && level.getBlockEntity(worldPosition) == EngineCombustorBlockEntity.this;
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            return getFrequencyKey(increase);
        }

        @Override
        public BlockPos getLocation() {
            return worldPosition;
        }
    }

    /**
     * A receive-only link on the start slots that toggles start mode on rising edges. Its first
     * strength after registration is only recorded.
     */
    private final class StartModeLink implements IRedstoneLinkable {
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
            if (suppressNextSignal) {
                lastStartSignal = power;
                suppressNextSignal = false;
                return;
            }

            receiveStartModeSignal(power);
        }

        @Override
        public boolean isListening() {
            return hasStartFrequency();
        }

        @Override
        public boolean isAlive() {
            return level != null
                    && !isRemoved()
                    && !isChunkUnloaded()
                    && level.isLoaded(worldPosition)
                    && level.getBlockEntity(worldPosition) == EngineCombustorBlockEntity.this;
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            return getStartFrequencyKey();
        }

        @Override
        public BlockPos getLocation() {
            return worldPosition;
        }
    }
}
