/*
 * Kinetic source that outputs rotation and stress capacity only while it is bound to a combustor
 * within one block whose start mode is active. The binding is found among the surrounding blocks,
 * confirmed through the combustor's bindGearbox, and saved as both an absolute position and a
 * relative offset. The combustor pushes changes through onBoundCombustorStateChanged and
 * onBoundCombustorRemoved. On the server, tick also re-checks everything every 20 game ticks. The
 * gas turbine and turboshaft variants scale capacity, and the turboshaft also speed, with the
 * combustor's redstone strength; other gearboxes use a fixed speed and the configured capacity.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.content.block.EngineGearboxBlock;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class EngineGearboxBlockEntity extends GeneratingKineticBlockEntity {
    /**
     * Fixed speed for the non-turboshaft gearboxes, and the speed on which the turboshaft's idle
     * total capacity is based.
     */
    private static final float GENERATED_SPEED = 64.0F;
    /**
     * Gas turbine capacity at redstone 15; at 0 it falls back to the configured capacity.
     */
    private static final float GAS_TURBINE_MAX_STRESS_CAPACITY = 1024.0F;
    /**
     * Turboshaft speed runs from 16 at redstone 0 to 256 at redstone 15.
     */
    private static final float TURBOSHAFT_IDLE_SPEED = 16.0F;
    private static final float TURBOSHAFT_MAX_SPEED = 256.0F;
    private static final float TURBOSHAFT_MAX_STRESS_CAPACITY = 512.0F;
    private static final int FALLBACK_CHECK_INTERVAL = 20;

    /**
     * Absolute combustor position or null; registerWithBoundCombustor clears it once it is more
     * than one block away on any axis.
     */
    private BlockPos boundCombustor;
    /**
     * Mirrors the combustor's start mode; it is saved and synced so the client computes the same
     * speed.
     */
    private boolean active;
    /**
     * MIN_VALUE makes the first server tick run the check immediately.
     */
    private long nextBoundCombustorCheckTime = Long.MIN_VALUE;

    public EngineGearboxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Binding comes first, so the state refresh reads the combustor that was just bound before
        // the rotation is pushed.
        registerWithBoundCombustor();
        refreshBoundCombustorState();
        updateGeneratedRotation();
        scheduleFallbackCheck();
    }

    @Override
    public void tick() {
        super.tick();

        if (level == null || level.isClientSide) {
            return;
        }

        if (level.getGameTime() < nextBoundCombustorCheckTime) {
            return;
        }

        // Fallback that re-runs the binding and the state check every FALLBACK_CHECK_INTERVAL
        // ticks, independent of the combustor's callbacks.
        refreshBoundCombustorState();
        scheduleFallbackCheck();
    }

    @Override
    public float getGeneratedSpeed() {
        // The block check is needed because getOutputDirection reads this block's state.
        if (!active || !canOutputPower() || !(getBlockState().getBlock() instanceof EngineGearboxBlock)) {
            return 0.0F;
        }

        float generatedSpeed = GENERATED_SPEED;
        if (isTurboshaftGearbox()) {
            EngineCombustorBlockEntity combustor = getBoundCombustorBlockEntity();
            if (combustor == null) {
                return 0.0F;
            }

            // At redstone 0 this gives 16, at 15 it gives 256, and at 7 it gives 16 + 240·7/15 =
            // 128.
            generatedSpeed = lerpFromRedstone(TURBOSHAFT_IDLE_SPEED, TURBOSHAFT_MAX_SPEED, combustor.getRedstoneStrength());
        }

        return convertToDirection(generatedSpeed, EngineGearboxBlock.getOutputDirection(getBlockState()));
    }

    @Override
    public float calculateAddedStressCapacity() {
        if (!active || !canOutputPower()) {
            lastCapacityProvided = 0.0F;
            return 0.0F;
        }

        if (isGasTurbineGearbox()) {
            EngineCombustorBlockEntity combustor = getBoundCombustorBlockEntity();
            // With configured capacity C, strength 0 gives C and strength 15 gives 1024; without a
            // loaded combustor the capacity is 0.
            float idleCapacity = (float) ModConfigs.SERVER.engineGearboxStressCapacity.getAsDouble();
            lastCapacityProvided = combustor == null
                    ? 0.0F
                    : lerpFromRedstone(idleCapacity, GAS_TURBINE_MAX_STRESS_CAPACITY, combustor.getRedstoneStrength());
            return lastCapacityProvided;
        }

        if (isTurboshaftGearbox()) {
            EngineCombustorBlockEntity combustor = getBoundCombustorBlockEntity();
            float idleCapacity = (float) ModConfigs.SERVER.engineGearboxStressCapacity.getAsDouble();
            if (combustor == null) {
                lastCapacityProvided = 0.0F;
                return 0.0F;
            }

            // Interpolate total capacity (speed x capacity per rpm), then divide by the current speed
            int redstoneStrength = combustor.getRedstoneStrength();
            float generatedSpeed = lerpFromRedstone(TURBOSHAFT_IDLE_SPEED, TURBOSHAFT_MAX_SPEED, redstoneStrength);
            float idleTotalCapacity = idleCapacity * GENERATED_SPEED;
            float maximumTotalCapacity = TURBOSHAFT_MAX_SPEED * TURBOSHAFT_MAX_STRESS_CAPACITY;
            float targetTotalCapacity = lerpFromRedstone(idleTotalCapacity, maximumTotalCapacity, redstoneStrength);
            // At redstone 0 this is 64C / 16 = 4C, and at 15 it is 131072 / 256 = 512. The speed
            // is at least 16, so the division is never by zero.
            lastCapacityProvided = targetTotalCapacity / generatedSpeed;
            return lastCapacityProvided;
        }

        lastCapacityProvided = (float) ModConfigs.SERVER.engineGearboxStressCapacity.getAsDouble();
        return lastCapacityProvided;
    }

    @Override
    public float calculateStressApplied() {
        // A pure source that adds no stress of its own.
        lastStressApplied = 0.0F;
        return 0.0F;
    }

    public BlockPos getBoundCombustor() {
        return boundCombustor;
    }

    public void setBoundCombustor(BlockPos boundCombustor) {
        // Setting the same position only refreshes the state. Otherwise the previous combustor is
        // told to release this gearbox before the new binding is attempted.
        BlockPos newBinding = boundCombustor == null ? null : boundCombustor.immutable();
        if (Objects.equals(this.boundCombustor, newBinding)) {
            refreshBoundCombustorState();
            return;
        }

        BlockPos previousBinding = this.boundCombustor;
        this.boundCombustor = newBinding;
        unregisterFromCombustor(previousBinding);
        setChanged();
        registerWithBoundCombustor();
        refreshBoundCombustorState();
        scheduleFallbackCheck();
    }

    /**
     * Server only. It drops a binding that is out of range, then looks for a bindable neighbour if
     * unbound. An unloaded combustor leaves the binding in place but unconfirmed. A combustor that
     * refuses bindGearbox clears the binding and deactivates the gearbox.
     */
    public void registerWithBoundCombustor() {
        if (level == null || level.isClientSide) {
            return;
        }

        if (boundCombustor != null && !isWithinBoundCombustorRange()) {
            boundCombustor = null;
            setChanged();
        }

        if (boundCombustor == null) {
            boundCombustor = findAdjacentBindableCombustor();
            if (boundCombustor == null) {
                setActive(false);
                return;
            }

            setChanged();
        }

        if (!level.isLoaded(boundCombustor)) {
            return;
        }

        if (level.getBlockEntity(boundCombustor) instanceof EngineCombustorBlockEntity combustor) {
            if (!combustor.bindGearbox(worldPosition)) {
                boundCombustor = null;
                setChanged();
                setActive(false);
            }
        }
    }

    public void refreshBoundCombustorState() {
        registerWithBoundCombustor();
        setActive(isBoundCombustorActive());
        scheduleFallbackCheck();
    }

    public void onBoundCombustorStateChanged(EngineCombustorBlockEntity combustor) {
        if (combustor == null || boundCombustor == null || !boundCombustor.equals(combustor.getBlockPos())) {
            return;
        }

        boolean wasActive = active;
        setActive(combustor.isStartModeActive() && isWithinBoundCombustorRange() && !combustor.isRemoved());
        // When active stays true, setActive does nothing, so a variable-output gearbox calls
        // updateGeneratedRotation here to pick up a new redstone strength.
        if (wasActive == active && active && isVariableOutputGearbox()) {
            updateGeneratedRotation();
        }
        scheduleFallbackCheck();
    }

    public void onBoundCombustorRemoved(BlockPos combustorPos) {
        if (boundCombustor == null || !boundCombustor.equals(combustorPos)) {
            return;
        }

        setActive(false);
        scheduleFallbackCheck();
    }

    /**
     * Does nothing if the value is unchanged. Otherwise it saves, syncs clients, recomputes the
     * kinetic output and updates neighbours.
     */
    private void setActive(boolean active) {
        if (this.active == active) {
            return;
        }

        this.active = active;
        setChanged();
        sendData();
        updateGeneratedRotation();
        if (level != null) {
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    private boolean isBoundCombustorActive() {
        if (level == null || boundCombustor == null || !isWithinBoundCombustorRange() || !level.isLoaded(boundCombustor)) {
            return false;
        }

        return level.getBlockEntity(boundCombustor) instanceof EngineCombustorBlockEntity combustor
                && combustor.isStartModeActive();
    }

    /**
     * Checks only the binding and its range; the active flag covers whether the combustor is
     * loaded and in start mode.
     */
    private boolean canOutputPower() {
        return boundCombustor != null && isWithinBoundCombustorRange();
    }

    private boolean isGasTurbineGearbox() {
        return getBlockState().is(ModBlocks.GAS_TURBINE_GEARBOX.get());
    }

    private boolean isTurboshaftGearbox() {
        return getBlockState().is(ModBlocks.TURBOSHAFT_GEARBOX.get());
    }

    private boolean isVariableOutputGearbox() {
        return isGasTurbineGearbox() || isTurboshaftGearbox();
    }

    /**
     * Linear from idleValue at strength 0 to maximumValue at 15. For example, idle 16, maximum 256
     * and strength 3 give 16 + 240·3/15 = 64.
     */
    private static float lerpFromRedstone(float idleValue, float maximumValue, int redstoneStrength) {
        return idleValue + (maximumValue - idleValue) * redstoneStrength / 15.0F;
    }

    private EngineCombustorBlockEntity getBoundCombustorBlockEntity() {
        if (level == null || boundCombustor == null || !isWithinBoundCombustorRange() || !level.isLoaded(boundCombustor)) {
            return null;
        }

        return level.getBlockEntity(boundCombustor) instanceof EngineCombustorBlockEntity combustor ? combustor : null;
    }

    private BlockPos findAdjacentBindableCombustor() {
        if (level == null) {
            return null;
        }

        // Scans the 3×3×3 cube, skipping this block and unloaded positions; the first combustor
        // that accepts a new gearbox in betweenClosed order wins. immutable() is needed because
        // betweenClosed reuses one mutable position.
        for (BlockPos candidatePos : BlockPos.betweenClosed(worldPosition.offset(-1, -1, -1), worldPosition.offset(1, 1, 1))) {
            if (candidatePos.equals(worldPosition) || !level.isLoaded(candidatePos)) {
                continue;
            }

            if (!(level.getBlockEntity(candidatePos) instanceof EngineCombustorBlockEntity combustor)
                    || !combustor.canAcceptNewGearboxBinding()) {
                continue;
            }

            return candidatePos.immutable();
        }

        return null;
    }

    private boolean isWithinBoundCombustorRange() {
        if (boundCombustor == null) {
            return false;
        }

        // Chebyshev distance of at most 1, so all 26 neighbours count, diagonals included.
        return Math.abs(worldPosition.getX() - boundCombustor.getX()) <= 1
                && Math.abs(worldPosition.getY() - boundCombustor.getY()) <= 1
                && Math.abs(worldPosition.getZ() - boundCombustor.getZ()) <= 1;
    }

    private void scheduleFallbackCheck() {
        if (level != null) {
            nextBoundCombustorCheckTime = level.getGameTime() + FALLBACK_CHECK_INTERVAL;
        }
    }

    private void unregisterFromCombustor(BlockPos combustorPos) {
        // Server only; an unloaded old combustor is not told to clear the binding.
        if (level == null || level.isClientSide || combustorPos == null || !level.isLoaded(combustorPos)) {
            return;
        }

        if (level.getBlockEntity(combustorPos) instanceof EngineCombustorBlockEntity combustor) {
            combustor.clearGearboxBinding(worldPosition);
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The absolute position stays out of client packets; the relative offset is always
        // written.
        if (!clientPacket && boundCombustor != null) {
            tag.put("BoundCombustor", NbtUtils.writeBlockPos(boundCombustor));
        }
        writeBoundCombustorOffset(tag);
        tag.putBoolean("GearboxActive", active);
    }

    @Override
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeSafe(tag, registries);
        // Only the relative offset is stored, so no absolute coordinates are written.
        writeBoundCombustorOffset(tag);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Client packets leave boundCombustor unchanged. If a saved absolute position is no longer
        // adjacent, for example after the block has moved, an offset such as (1,0,0) rebuilds the
        // binding next to the new worldPosition.
        if (!clientPacket) {
            boundCombustor = tag.contains("BoundCombustor")
                    ? NbtUtils.readBlockPos(tag, "BoundCombustor").orElse(null)
                    : null;
            // Fall back to the stored relative offset when the absolute position is not adjacent
            if (!isWithinBoundCombustorRange()) {
                boundCombustor = readBoundCombustorOffset(tag);
            }
        }
        active = tag.getBoolean("GearboxActive");
        // Resetting the time makes the next server tick re-validate the binding.
        nextBoundCombustorCheckTime = Long.MIN_VALUE;
    }

    private void writeBoundCombustorOffset(CompoundTag tag) {
        if (boundCombustor == null) {
            return;
        }

        // Stored relative to this block: a combustor at (10,64,5) with the gearbox at (9,64,5) is
        // stored as (1,0,0).
        tag.put("BoundCombustorOffset", NbtUtils.writeBlockPos(boundCombustor.subtract(worldPosition)));
    }

    /**
     * Returns null when the offset is missing, unreadable, or more than one block away on any
     * axis.
     */
    private BlockPos readBoundCombustorOffset(CompoundTag tag) {
        if (!tag.contains("BoundCombustorOffset")) {
            return null;
        }

        BlockPos offset = NbtUtils.readBlockPos(tag, "BoundCombustorOffset").orElse(null);
        if (offset == null) {
            return null;
        }

        BlockPos restored = worldPosition.offset(offset);
        return Math.abs(offset.getX()) <= 1 && Math.abs(offset.getY()) <= 1 && Math.abs(offset.getZ()) <= 1
                ? restored
                : null;
    }
}
