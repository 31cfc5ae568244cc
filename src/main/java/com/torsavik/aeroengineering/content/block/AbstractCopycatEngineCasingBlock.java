/*
 * Base class for copycat engine casing blocks. All of them share one copycat block entity type.
 * They join connected textures only with neighbours of exactly the same block, and they never drop
 * a face from that check.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractCopycatEngineCasingBlock extends CopycatBlock implements EngineCasingLike {
    protected AbstractCopycatEngineCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntityType<? extends CopycatBlockEntity> getBlockEntityType() {
        // Every subclass, plain or stairs, creates this same block entity type.
        return ModBlockEntities.COPYCAT_ENGINE_CASING.get();
    }

    @Override
    public boolean canConnectTexturesToward(BlockAndTintGetter reader, BlockPos fromPos, BlockPos toPos, BlockState state) {
        // is(this) compares against this exact block, so a plain casing and a stairs casing never
        // join textures, even though both extend this class.
        return reader.getBlockState(toPos).is(this);
    }

    @Override
    public boolean isIgnoredConnectivitySide(BlockAndTintGetter reader, BlockState state, Direction face,
                                             BlockPos fromPos, BlockPos toPos) {
        // Returning false means every face takes part in the connectivity check.
        return false;
    }
}
