/*
 * Defines a propeller-style fan block whose outline, world collision and Sable sub-level collision
 * all come from one shape table keyed by FACING. It reuses the base propeller block but binds its
 * own block entity type, reports no shaft on any face, ignores the wrench and hands item use to
 * the engine casing placement code. When a contraption transforms the block, FACING is rotated
 * through a shared engine helper. When Sable moves the block between levels, afterMove first
 * re-expresses FACING in the new frame and then schedules a realignment from the fan's new
 * position.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.content.contraptions.StructureTransform;

import dev.eriksonn.aeronautics.content.blocks.propeller.small.BasePropellerBlock;
import dev.eriksonn.aeronautics.content.blocks.propeller.small.BasePropellerBlockEntity;
import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EngineFanBlock extends BasePropellerBlock implements BlockSubLevelCollisionShape, TransformableBlock
        , BlockSubLevelAssemblyListener {
    /**
     * Each shape joins a 4-by-4 pixel hub spanning half the block with a wider 8.02-pixel-square
     * disc about 5 pixels thick, all in the 0 to 16 units of Block.box.
     */
    private static final VoxelShape SHAPE_UP = Shapes.or(
            Block.box(6, 0, 6, 10, 8, 10),
            Block.box(3.99, 1.24, 3.99, 12.01, 6.26, 12.01)
    );
    /**
     * Mirrors SHAPE_UP across the block's middle, so 16 minus 6.26 gives 9.74 and 16 minus 1.24
     * gives 14.76.
     */
    private static final VoxelShape SHAPE_DOWN = Shapes.or(
            Block.box(6, 8, 6, 10, 16, 10),
            Block.box(3.99, 9.74, 3.99, 12.01, 14.76, 12.01)
    );
    /**
     * The four horizontal shapes are the UP or DOWN boxes with their axes swapped, the hub running
     * along Z here and along X for east and west.
     */
    private static final VoxelShape SHAPE_NORTH = Shapes.or(
            Block.box(6, 6, 0, 10, 10, 8),
            Block.box(3.99, 3.99, 1.24, 12.01, 12.01, 6.26)
    );
    private static final VoxelShape SHAPE_SOUTH = Shapes.or(
            Block.box(6, 6, 8, 10, 10, 16),
            Block.box(3.99, 3.99, 9.74, 12.01, 12.01, 14.76)
    );
    private static final VoxelShape SHAPE_EAST = Shapes.or(
            Block.box(8, 6, 6, 16, 10, 10),
            Block.box(9.74, 3.99, 3.99, 14.76, 12.01, 12.01)
    );
    private static final VoxelShape SHAPE_WEST = Shapes.or(
            Block.box(0, 6, 6, 8, 10, 10),
            Block.box(1.24, 3.99, 3.99, 6.26, 12.01, 12.01)
    );

    public EngineFanBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Overrides whatever default the base propeller block gives REVERSED, so a newly placed
        // fan starts with it set to true.
        this.registerDefaultState(this.defaultBlockState().setValue(REVERSED, true));
    }

    /**
     * Outline, collision and sub-level collision all return the same shape, so what the player
     * targets matches what entities and Sable collide with.
     */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getFanShape(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        return getFanShape(state);
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state) {
        return getFanShape(state);
    }

    /**
     * The switch covers all six Direction values, so it needs no default branch.
     */
    private static VoxelShape getFanShape(BlockState state) {
        return switch (state.getValue(FACING)) {
            case UP -> SHAPE_UP;
            case DOWN -> SHAPE_DOWN;
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case EAST -> SHAPE_EAST;
            case WEST -> SHAPE_WEST;
        };
    }

    @Override
    public BlockEntityType<? extends BasePropellerBlockEntity> getBlockEntityType() {
        return ModBlockEntities.ENGINE_FAN.get();
    }

    /**
     * Returns false for every face, so no face passes this shaft connection check.
     */
    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        return false;
    }

    /**
     * Only FACING is changed; every other property keeps the value it had before the contraption
     * transform.
     */
    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        return state.setValue(FACING, EngineBlockOrientationHelper.transformFacing(state.getValue(FACING),
                transform));
    }

    /**
     * The stored FACING is still in the origin frame, so it is converted through both sub-level
     * poses before the realignment is scheduled with the converted direction.
     */
    @Override
    public void afterMove(ServerLevel originLevel, ServerLevel resultingLevel, BlockState newState, BlockPos oldPos,
                          BlockPos newPos) {
        Direction transformedFront = SableOrientationHelper.transformFacing(originLevel, oldPos, resultingLevel,
                newPos, newState.getValue(FACING));
        EngineAssemblyOrientationHelper.scheduleRealignFromFan(resultingLevel, newPos, transformedFront);
    }

    /**
     * All item use on the fan goes to the engine casing placement logic, with no fallback to the
     * base propeller handling here.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        return EngineCasingPlacement.useOnEngineCore(stack, state, level, pos, player, hand, hitResult);
    }

    /**
     * Returns PASS so a wrench neither rotates nor otherwise changes the fan.
     */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        return InteractionResult.PASS;
    }
}
