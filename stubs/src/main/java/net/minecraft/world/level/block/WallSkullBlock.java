// Stand-in for Minecraft's WallSkullBlock: a skull on a wall, facing away from it.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class WallSkullBlock extends AbstractSkullBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public WallSkullBlock(SkullBlock.Type type, Properties properties) { super(type, properties); }

    @Override protected MapCodec<? extends WallSkullBlock> codec() { return new MapCodec<>(); }
    /**
     * Only FACING is defined here; Minecraft's wall skull also has POWERED.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        for (Direction d : context.getNearestLookingDirections())
            if (d.getAxis().isHorizontal() && !context.getLevel().getBlockState(context.getClickedPos().relative(d)).canBeReplaced(context))
                return defaultBlockState().setValue(FACING, d.getOpposite());
        return null;
    }
    @Override protected BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }
    @Override protected BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
}
