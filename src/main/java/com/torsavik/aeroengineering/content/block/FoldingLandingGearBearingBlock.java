/*
 * Defines a bearing block for folding landing gear that adds a RETRACTION_DIRECTION property next
 * to the bearing's FACING. The rule kept throughout is that the retraction direction never lies on
 * FACING's axis: placement, wrenching and shift-clicking all pass through
 * normalizeRetractionDirection to enforce it. An empty-handed click toggles the bearing entity
 * between assembled and disassembled. A shift-click cycles the retraction direction, but only
 * while the bearing is not running.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.FoldingLandingGearBearingBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.simibubi.create.content.contraptions.bearing.BearingBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class FoldingLandingGearBearingBlock extends BearingBlock implements IBE<FoldingLandingGearBearingBlockEntity> {
    public static final DirectionProperty RETRACTION_DIRECTION = DirectionProperty.create("retraction_direction");

    public FoldingLandingGearBearingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The defaults are consistent with the rule: NORTH lies off DOWN's Y axis.
        this.registerDefaultState(this.defaultBlockState().setValue(FACING, Direction.DOWN)
                .setValue(RETRACTION_DIRECTION, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(RETRACTION_DIRECTION);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The base placement may return null, meaning the block cannot be placed, so that is
        // passed straight through.
        BlockState state = super.getStateForPlacement(context);
        if (state == null) {
            return null;
        }

        Direction facing = state.getValue(FACING);
        // Starts from the horizontal direction the player is facing. For example, placing with
        // FACING SOUTH while looking north gives an axis clash, which becomes UP.
        Direction requestedDirection = context.getHorizontalDirection();
        return state.setValue(RETRACTION_DIRECTION, normalizeRetractionDirection(facing, requestedDirection));
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        InteractionResult result = super.onWrenched(state, context);
        // The state is re-read only after the base handler has consumed the action on the server,
        // because that handler may have rotated FACING onto the old retraction axis.
        if (!context.getLevel().isClientSide && result.consumesAction()) {
            BlockState updatedState = context.getLevel().getBlockState(context.getClickedPos());
            // Skips the fix-up if the wrench left a different block at the position.
            if (updatedState.is(this)) {
                Direction facing = updatedState.getValue(FACING);
                Direction retractionDirection = normalizeRetractionDirection(facing, updatedState.getValue(RETRACTION_DIRECTION));
                // Writes the state only when normalizing changed something, which avoids a
                // needless block update.
                if (retractionDirection != updatedState.getValue(RETRACTION_DIRECTION)) {
                    context.getLevel().setBlockAndUpdate(context.getClickedPos(), updatedState.setValue(RETRACTION_DIRECTION,
                            retractionDirection));
                }
            }
        }
        return result;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // Any main-hand item returns PASS, so item interactions are left to other handlers.
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }

        if (!player.mayBuild()) {
            return InteractionResult.FAIL;
        }

        // A shift-click returns SUCCESS on both sides even when the bearing is running and nothing
        // changes. The true flag shows the message in the action bar.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof FoldingLandingGearBearingBlockEntity bearing
                    && !bearing.isRunning()) {
                Direction nextDirection = nextRetractionDirection(state);
                level.setBlockAndUpdate(pos, state.setValue(RETRACTION_DIRECTION, nextDirection));
                player.displayClientMessage(Component.translatable(
                        "message.aeroengineering.folding_landing_gear_bearing.retraction_direction",
                        Component.translatable("direction.minecraft." + nextDirection.getName())), true);
            }
            return InteractionResult.SUCCESS;
        }

        // The client only reports success; assembling or disassembling happens on the server
        // inside withBlockEntityDo.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        withBlockEntityDo(level, pos, bearing -> {
            if (bearing.isRunning()) {
                bearing.disassemble();
            } else {
                bearing.requestAssembly();
            }
        });
        return InteractionResult.SUCCESS;
    }

    /**
     * Keeps a requested direction that lies off FACING's axis. Otherwise it falls back to NORTH
     * for a vertical FACING and UP for a horizontal one. For example, FACING EAST with WEST
     * requested gives UP, and FACING DOWN with UP requested gives NORTH.
     */
    public static Direction normalizeRetractionDirection(Direction facing, Direction requestedDirection) {
        if (requestedDirection.getAxis() != facing.getAxis()) {
            return requestedDirection;
        }
        return facing.getAxis() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;
    }

    /**
     * Walks forward through Direction's declaration order (DOWN, UP, NORTH, SOUTH, WEST, EAST),
     * wrapping around, to the next direction off FACING's axis. For example, FACING NORTH with
     * current UP skips NORTH and SOUTH and returns WEST. The stored value is normalized first, so
     * an invalid value still starts the walk from a valid one.
     */
    private static Direction nextRetractionDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        Direction current = normalizeRetractionDirection(facing, state.getValue(RETRACTION_DIRECTION));
        Direction[] directions = Direction.values();
        int currentIndex = current.ordinal();
        for (int offset = 1; offset <= directions.length; offset++) {
            Direction candidate = directions[(currentIndex + offset) % directions.length];
            if (candidate.getAxis() != facing.getAxis()) {
                return candidate;
            }
        }
        return Direction.NORTH;
    }

    /**
     * These two methods let IBE helpers such as withBlockEntityDo find and cast the bearing's
     * block entity.
     */
    @Override
    public Class<FoldingLandingGearBearingBlockEntity> getBlockEntityClass() {
        return FoldingLandingGearBearingBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FoldingLandingGearBearingBlockEntity> getBlockEntityType() {
        return ModBlockEntities.FOLDING_LANDING_GEAR_BEARING.get();
    }
}
