/*
 * Stores one NBT compound for the display. The tag is copied in through setMonitorData, synced to
 * clients with notifyUpdate, and saved under the MonitorData key.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// Holds a copy of a pilot helmet's CUSTOM_DATA, which the display's renderer draws as that helmet's HUD.
public class HudDisplayBlockEntity extends SmartBlockEntity {
    private CompoundTag monitorData = new CompoundTag();

    public HudDisplayBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Adds no Create behaviours.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public void setMonitorData(CompoundTag monitorData) {
        // Because the tag is copied, later edits to the caller's tag do not reach the stored data.
        // notifyUpdate then marks the entity changed and sends the new tag to clients.
        this.monitorData = monitorData.copy();
        notifyUpdate();
    }

    public CompoundTag getMonitorData() {
        return monitorData;
    }

    @Override
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(compound, registries, clientPacket);
        // Written as a copy for both saves and client packets.
        compound.put("MonitorData", monitorData.copy());
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(compound, registries, clientPacket);
        // A missing MonitorData key reads as an empty compound, so the field is never left null.
        monitorData = compound.getCompound("MonitorData");
    }
}
