/*
 * Directional nozzle block with its own block entity. On placement it copies the facing of an
 * airflow afterburner it is set onto. Otherwise it points back toward the player, or away while
 * sneaking. Every neighbour update asks the block entity to recompute its animation strength.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.AirflowNozzleBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class AirflowNozzleBlock extends DirectionalBlock implements IBE<AirflowNozzleBlockEntity> {
    public static final MapCodec<AirflowNozzleBlock> CODEC = simpleCodec(AirflowNozzleBlock::new);

    public AirflowNozzleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default faces UP.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        // The block clicked on sits one step behind the new position, opposite the clicked face.
        BlockState attachedState = context.getLevel().getBlockState(context.getClickedPos().relative(clickedFace.getOpposite()));
        // Snaps only when the afterburner faces the same way as the clicked face, i.e. the nozzle
        // goes on its front. Clicking the UP face of an afterburner facing UP gives a nozzle
        // facing UP.
        if (attachedState.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get())
                && attachedState.getValue(EngineAfterburnerBlock.FACING) == clickedFace) {
            return defaultBlockState().setValue(FACING, clickedFace);
        }

        // The opposite of the view direction points back at the player. Sneaking flips it once
        // more so the nozzle points away.
        Direction facing = context.getNearestLookingDirection().getOpposite();
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) {
            facing = facing.getOpposite();
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        if (level.getBlockEntity(pos) instanceof AirflowNozzleBlockEntity nozzle) {
            // Runs after the base handling for every neighbour change, redstone included.
            nozzle.updateAnimationStrength();
        }
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirror.getRotation gives a 180 degree turn only when the mirror flips FACING's axis. For
        // example, FRONT_BACK on EAST yields WEST, while UP and DOWN are left as they are.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public Class<AirflowNozzleBlockEntity> getBlockEntityClass() {
        return AirflowNozzleBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AirflowNozzleBlockEntity> getBlockEntityType() {
        return ModBlockEntities.AIRFLOW_NOZZLE.get();
    }
}
