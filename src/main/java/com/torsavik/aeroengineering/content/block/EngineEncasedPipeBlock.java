/*
 * Gives an encased fluid pipe that works like Create's encased pipe with the given casing but
 * creates this mod's registered block entity type.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.simibubi.create.content.fluids.pipes.EncasedPipeBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlockEntity;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class EngineEncasedPipeBlock extends EncasedPipeBlock {
    public EngineEncasedPipeBlock(BlockBehaviour.Properties properties, Supplier<Block> casing) {
        super(properties, casing);
    }

    @Override
    public BlockEntityType<? extends FluidPipeBlockEntity> getBlockEntityType() {
        // This override is the only change from the parent, so pipe behaviour is inherited and
        // only the block entity registration differs.
        return ModBlockEntities.ENGINE_ENCASED_FLUID_PIPE.get();
    }
}
