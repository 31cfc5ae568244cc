// Stand-in for Create's IWrenchable: a wrench rotates the clicked state about the clicked face's axis.
package com.simibubi.create.content.equipment.wrench;

import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface IWrenchable {
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (!rotated.canSurvive(level, pos))
            return InteractionResult.PASS;
        // The rotated state is switched in as it is; Create first passes it through
        // updateAfterWrenched, which by default refreshes it from neighbouring shapes.
        KineticBlockEntity.switchToBlockState(level, pos, rotated);
        if (level.getBlockState(pos) != state)
            playRotateSound(level, pos);
        return InteractionResult.SUCCESS;
    }

    static void playRotateSound(Level level, BlockPos pos) {
        AllSoundEvents.WRENCH_ROTATE.playOnServer(level, pos, 1, level.random.nextFloat() + .5f);
    }

    default BlockState getRotatedBlockState(BlockState state, Direction face) {
        Direction.Axis axis = face.getAxis();
        if (state.hasProperty(BlockStateProperties.AXIS))
            return state.setValue(BlockStateProperties.AXIS,
                Direction.get(Direction.AxisDirection.POSITIVE, state.getValue(BlockStateProperties.AXIS)).getClockWise(axis).getAxis());
        if (axis == Direction.Axis.Y && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, state.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise(axis));
        if (!state.hasProperty(BlockStateProperties.FACING) || state.getValue(BlockStateProperties.FACING).getAxis() == axis)
            return state;
        BlockState rotated = state;
        do {
            rotated = rotated.setValue(BlockStateProperties.FACING, rotated.getValue(BlockStateProperties.FACING).getClockWise(axis));
        } while (rotated.getValue(BlockStateProperties.FACING).getAxis() == axis);
        return rotated;
    }
}
