// Stand-in for Create's ShaftRenderer: draws a rotating shaft along the block entity's rotation axis.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.AllBlocks;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class ShaftRenderer<T extends KineticBlockEntity> extends KineticBlockEntityRenderer<T> {
    public ShaftRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected BlockState getRenderedBlockState(T be) {
        return AllBlocks.SHAFT.getDefaultState().setValue(BlockStateProperties.AXIS, getRotationAxisOf(be));
    }
}
