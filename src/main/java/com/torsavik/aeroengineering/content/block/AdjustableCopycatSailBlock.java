/*
 * Copycat sail frame block built with one fixed SailOffset. FACING only picks the axis the
 * slab-like sail lies along, so both directions on an axis give the same box. Placement points
 * FACING back toward the player, and getShape asks the offset for its box on that axis. Texture
 * joining needs the same block on the same axis. Any SailBlock state is accepted as material,
 * whatever the usual copycat checks would say.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.simibubi.create.content.contraptions.bearing.SailBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// A copycat sail frame whose sail sits in the middle, top or bottom slice of the block along its FACING axis.
public class AdjustableCopycatSailBlock extends CopycatBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /**
     * Fixed for this block, so each offset variant needs its own block instance.
     */
    private final SailOffset offset;

    public AdjustableCopycatSailBlock(BlockBehaviour.Properties properties, SailOffset offset) {
        super(properties);
        this.offset = offset;
        // The default faces UP, so an unplaced state lies on the Y axis.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    public SailOffset getOffset() {
        return offset;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the view direction: looking straight down gives UP, a flat sail on the Y
        // axis.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the axis is used, e.g. FACING NORTH or SOUTH with TOP both give z from 11 to 16
        // pixels.
        return offset.shape(state.getValue(FACING).getAxis());
    }

    @Override
    public boolean isAcceptedRegardless(BlockState material) {
        // Sail blocks are taken even where the normal copycat material rules would refuse them.
        return material.getBlock() instanceof SailBlock;
    }

    @Override
    public boolean canConnectTexturesToward(BlockAndTintGetter reader, BlockPos fromPos, BlockPos toPos, BlockState state) {
        BlockState toState = reader.getBlockState(toPos);
        // A DOWN and an UP sail join because they share the Y axis; an UP and a NORTH sail do not.
        // A sail with another offset is another block, so it fails is(this).
        return toState.is(this) && toState.getValue(FACING).getAxis() == state.getValue(FACING).getAxis();
    }

    @Override
    public boolean isIgnoredConnectivitySide(BlockAndTintGetter reader, BlockState state, Direction face,
                                             BlockPos fromPos, BlockPos toPos) {
        return false;
    }

    @Override
    public BlockEntityType<? extends CopycatBlockEntity> getBlockEntityType() {
        return ModBlockEntities.COPYCAT_SAIL.get();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING changes under rotation, so the axis turns with the structure.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Only FACING is mirrored; the offset stays the one this block was built with.
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    // Pixel range of the sail along the block's axis, counted from the axis' negative side.
    public enum SailOffset {
        /**
         * Each range is 5 pixels thick: CENTER sits at 5 to 10, while TOP and BOTTOM lie against
         * the positive and negative ends.
         */
        CENTER(5, 10),
        TOP(11, 16),
        BOTTOM(0, 5);

        private final int min;
        private final int max;

        SailOffset(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int min() {
            return min;
        }

        public int max() {
            return max;
        }

        /**
         * box takes pixel coordinates from 0 to 16. The min..max range goes on the given axis and
         * the other two axes span the whole block. The switch covers all three axes, so it needs
         * no default.
         */
        VoxelShape shape(Direction.Axis axis) {
            return switch (axis) {
                case X -> box(min, 0, 0, max, 16, 16);
                case Y -> box(0, min, 0, 16, max, 16);
                case Z -> box(0, 0, min, 16, 16, max);
            };
        }
    }
}
