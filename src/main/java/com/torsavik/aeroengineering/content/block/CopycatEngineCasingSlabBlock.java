/*
 * A copycat engine casing slab that fills the half of the block on the side given by FACING, and
 * can merge with a second slab into a full DOUBLE block. canBeReplaced decides when a held slab
 * may merge into an existing one. After that, getStateForPlacement finds this block at the clicked
 * position and returns the merged state.
 */
package com.torsavik.aeroengineering.content.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CopycatEngineCasingSlabBlock extends AbstractCopycatEngineCasingBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * When true the block fills the whole cube and can no longer be merged into.
     */
    public static final BooleanProperty DOUBLE = BooleanProperty.create("double");

    public CopycatEngineCasingSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.UP)
                .setValue(DOUBLE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, DOUBLE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState existing = context.getLevel().getBlockState(context.getClickedPos());
        // This is reached after canBeReplaced allowed the merge; the existing FACING is kept and
        // only DOUBLE is set.
        if (existing.is(this))
            return existing.setValue(DOUBLE, true);
        // The slab sits against the clicked face. Clicking the top of a block gives clicked face
        // UP, so FACING is DOWN and the shape is the lower half.
        return defaultBlockState()
                .setValue(FACING, context.getClickedFace().getOpposite())
                .setValue(DOUBLE, false);
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        ItemStack held = context.getItemInHand();
        if (state.getValue(DOUBLE) || !held.is(asItem()))
            return false;
        // When the position is entered from a neighbouring block rather than by clicking this slab
        // directly, the merge is allowed from any side.
        if (!context.replacingClickedOnBlock())
            return true;

        // Clicking the slab itself merges only through its open face; for example, a DOWN slab
        // merges when its UP face is clicked.
        Direction facing = state.getValue(FACING);
        Direction clickedFace = context.getClickedFace();
        return clickedFace == facing.getOpposite();
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(DOUBLE))
            return Shapes.block();
        // Boxes are in sixteenths of a block, and each FACING selects the half touching that side;
        // for example, EAST covers x from 8 to 16.
        return switch (state.getValue(FACING)) {
            case DOWN -> box(0, 0, 0, 16, 8, 16);
            case UP -> box(0, 8, 0, 16, 16, 16);
            case NORTH -> box(0, 0, 0, 16, 16, 8);
            case SOUTH -> box(0, 0, 8, 16, 16, 16);
            case WEST -> box(0, 0, 0, 8, 16, 16);
            case EAST -> box(8, 0, 0, 16, 16, 16);
        };
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as a rotation: a facing along the mirrored axis turns 180 degrees
        // and the others stay. UP and DOWN never change.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
