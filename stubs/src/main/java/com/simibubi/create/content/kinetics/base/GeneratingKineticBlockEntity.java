// Stand-in for Create's GeneratingKineticBlockEntity: a network source with generated speed and capacity.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import com.simibubi.create.content.kinetics.KineticNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public boolean reActivateSource;

    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    /**
     * This stub only hands the block entity to KineticNetwork.update on the server; Create's
     * version does more here, comparing the new generated speed with the current one before
     * changing the network.
     */
    public void updateGeneratedRotation() {
        if (level != null && !level.isClientSide)
            KineticNetwork.update(this);
    }

    @Override
    public void tick() {
        super.tick();
        if (reActivateSource) {
            reActivateSource = false;
            updateGeneratedRotation();
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean added = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        float capacity = calculateAddedStressCapacity();
        if (capacity == 0)
            return added;
        tooltip.add(Component.translatable("create.gui.goggles.generator_stats"));
        tooltip.add(Component.translatable("create.tooltip.capacityProvided")
            .append(Component.literal(": " + capacity * Math.abs(getGeneratedSpeed()) + "su")));
        return true;
    }
}
