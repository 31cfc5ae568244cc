package com.torsavik.aeroengineering.content.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The turboprop's propeller: a large engine fan whose pitch controller flips it into reverse.
 */
public class EnginePropellerBlockEntity extends LargeEngineFanBlockEntity {
    public EnginePropellerBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
        super(typeIn, pos, state);
    }
}
