/*
 * Copycat symmetric sail whose state stores only an axis. It reuses
 * AdjustableCopycatSailBlock.SailOffset for its shape and the copycat sail block entity type.
 * Placement takes the axis straight from where the player looks. Any SymmetricSailBlock state is
 * accepted as material. Textures join only the identical block on the same axis.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import dev.simulated_team.simulated.content.blocks.symmetric_sail.SymmetricSailBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AdjustableCopycatSymmetricSailBlock extends CopycatBlock {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    /**
     * Fixed per block instance; the state cannot change which slice the sail fills.
     */
    private final AdjustableCopycatSailBlock.SailOffset offset;

    public AdjustableCopycatSymmetricSailBlock(BlockBehaviour.Properties properties,
                                               AdjustableCopycatSailBlock.SailOffset offset) {
        super(properties);
        this.offset = offset;
        // The default is the Y axis, a flat sail.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y));
    }

    public AdjustableCopycatSailBlock.SailOffset getOffset() {
        return offset;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Looking north or south both give Z, so no direction flip is needed, unlike the
        // directional sail.
        return defaultBlockState().setValue(AXIS, context.getNearestLookingDirection().getAxis());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Same box as the directional sail on that axis, e.g. CENTER on X spans x from 5 to 10
        // pixels.
        return offset.shape(state.getValue(AXIS));
    }

    @Override
    public boolean isAcceptedRegardless(BlockState material) {
        // Accepted even where the normal copycat material checks would reject the state.
        return material.getBlock() instanceof SymmetricSailBlock;
    }

    @Override
    public boolean canConnectTexturesToward(BlockAndTintGetter reader, BlockPos fromPos, BlockPos toPos, BlockState state) {
        BlockState toState = reader.getBlockState(toPos);
        // Axes are compared directly, so any two of these blocks on one axis join.
        return toState.is(this) && toState.getValue(AXIS) == state.getValue(AXIS);
    }

    @Override
    public boolean isIgnoredConnectivitySide(BlockAndTintGetter reader, BlockState state, Direction face,
                                             BlockPos fromPos, BlockPos toPos) {
        return false;
    }

    @Override
    public BlockEntityType<? extends CopycatBlockEntity> getBlockEntityType() {
        // Shares its block entity type with AdjustableCopycatSailBlock.
        return ModBlockEntities.COPYCAT_SAIL.get();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation works on directions, so the axis becomes its positive direction, is rotated,
        // and is reduced back. For example, X under a 90 degree clockwise turn goes from EAST to
        // SOUTH and so becomes Z, while Y stays Y.
        Direction rotated = rotation.rotate(Direction.get(Direction.AxisDirection.POSITIVE, state.getValue(AXIS)));
        return state.setValue(AXIS, rotated.getAxis());
    }
}
