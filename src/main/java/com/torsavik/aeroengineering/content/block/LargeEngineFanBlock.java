/*
 * Keeps all of the engine fan block's behaviour and changes only the block entity type, so this
 * block creates the large engine fan entity registered for it.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.registry.ModBlockEntities;

import dev.eriksonn.aeronautics.content.blocks.propeller.small.BasePropellerBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class LargeEngineFanBlock extends EngineFanBlock {
    public LargeEngineFanBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntityType<? extends BasePropellerBlockEntity> getBlockEntityType() {
        return ModBlockEntities.LARGE_ENGINE_FAN.get();
    }
}
