// Stand-in for Create's KineticBlockEntity: speed, stress and network membership; only what Aero Engineering calls.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    protected float speed;
    protected float lastStressApplied;
    protected float lastCapacityProvided;
    protected boolean overStressed;
    public KineticNetwork network;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        if (!level.isClientSide)
            KineticNetwork.refresh(this);
    }

    @Override
    public void remove() {
        if (level != null && !level.isClientSide && network != null)
            network.rebuild(this);
        super.remove();
    }

    public float getSpeed() {
        return overStressed ? 0 : getTheoreticalSpeed();
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void onSpeedChanged(float previousSpeed) {
        setChanged();
    }

    public void applyNetworkSpeed(KineticNetwork network, float speed, boolean overStressed) {
        float previous = getSpeed();
        this.network = network;
        this.speed = speed;
        this.overStressed = overStressed;
        if (previous != getSpeed()) {
            onSpeedChanged(previous);
            sendData();
        }
    }

    /**
     * Always 0 in this stub, while Create reads each block's stress impact from its stress config.
     */
    public float calculateStressApplied() {
        lastStressApplied = 0;
        return 0;
    }

    /**
     * Always 0 in this stub, while Create reads the block's capacity from config, so here a
     * generator adds capacity only if a subclass overrides this.
     */
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = 0;
        return 0;
    }

    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        return false;
    }

    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff,
                                     boolean connectedViaAxes, boolean connectedViaCogs) {
        return 0;
    }

    public static float convertToDirection(float axisSpeed, Direction d) {
        return d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? axisSpeed : -axisSpeed;
    }

    public static float convertToAngular(float speed) {
        return speed * 3 / 10f;
    }

    public static void switchToBlockState(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide || level.getBlockState(pos) == state)
            return;
        if (level.getBlockEntity(pos) instanceof GeneratingKineticBlockEntity generating)
            generating.reActivateSource = true;
        level.setBlock(pos, state, 3);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBlockState(BlockState state) {
        BlockState old = getBlockState();
        super.setBlockState(state);
        if (level != null && !level.isClientSide && old != state
            && !(state.getBlock() instanceof KineticBlock kinetic && kinetic.areStatesKineticallyEquivalent(old, state)))
            KineticNetwork.refresh(this);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Only speed and the overstressed flag are saved, while Create also saves the source and
        // network data; membership here is found again through initialize.
        tag.putFloat("Speed", speed);
        if (overStressed)
            tag.putBoolean("Overstressed", true);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        speed = tag.getFloat("Speed");
        overStressed = tag.getBoolean("Overstressed");
        super.read(tag, registries, clientPacket);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float stress = calculateStressApplied();
        if (stress == 0)
            return false;
        tooltip.add(Component.translatable("create.gui.goggles.kinetic_stats"));
        tooltip.add(Component.translatable("create.tooltip.stressImpact")
            .append(Component.literal(": " + stress * Math.abs(getTheoreticalSpeed()) + "su")));
        return true;
    }
}
