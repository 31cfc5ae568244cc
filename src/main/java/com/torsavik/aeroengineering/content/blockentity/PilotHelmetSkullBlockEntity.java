package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// A skull block entity under the pilot helmet's own type (vanilla's skull entity always reports SKULL).
public class PilotHelmetSkullBlockEntity extends SkullBlockEntity {
    public PilotHelmetSkullBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public PilotHelmetSkullBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public BlockEntityType<?> getType() {
        return ModBlockEntities.PILOT_HELMET_SKULL.get();
    }
}
