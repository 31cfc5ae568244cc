/*
 * Turbine block of the engine structure. On placement it takes its facing from EngineStructure
 * when it attaches to a correctly facing combustor or tail part; otherwise normal directional
 * placement decides. It exposes no shaft faces and has a full-cube collision shape on sub-levels.
 * When a contraption moves it, its facing is transformed through EngineBlockOrientationHelper.
 * Item use goes to EngineCasingPlacement to place casings and nozzles around it.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.EngineTurbineBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EngineTurbineBlock extends DirectionalKineticBlock implements IBE<EngineTurbineBlockEntity>, BlockSubLevelCollisionShape, TransformableBlock, BlockSubLevelAssemblyListener {
    public EngineTurbineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        // The clicked block, which the turbine attaches to, lies behind the clicked face.
        BlockState attachedState = context.getLevel().getBlockState(context.getClickedPos().relative(clickedFace.getOpposite()));
        // Points from the new turbine to the clicked block; EngineStructure derives both the
        // combustor facing required and the turbine facing from it.
        Direction frontFromCombustor = clickedFace.getOpposite();
        // Snaps only when the combustor already faces the way EngineStructure expects; otherwise
        // the tail check runs next.
        if (attachedState.is(ModBlocks.ENGINE_COMBUSTOR.get())
                && attachedState.getValue(EngineCombustorBlock.FACING) == EngineStructure.expectedCombustorFacing(frontFromCombustor)) {
            return defaultBlockState().setValue(FACING, EngineStructure.expectedTurbineFacing(frontFromCombustor));
        }

        // For tail parts the clicked face itself, pointing from the tail to the turbine, is
        // passed, not its opposite as for the combustor.
        Direction frontFromTail = clickedFace;
        // The exhaust cone, both afterburners and the vector bearing all count as tail parts, each
        // read through BlockStateProperties.FACING.
        if ((attachedState.is(ModBlocks.ENGINE_EXHAUST_CONE.get())
                || attachedState.is(ModBlocks.ENGINE_AFTERBURNER.get())
                || attachedState.is(ModBlocks.AIRFLOW_ENGINE_AFTERBURNER.get())
                || attachedState.is(ModBlocks.VECTOR_BEARING.get()))
                && attachedState.getValue(BlockStateProperties.FACING) == EngineStructure.expectedTailFacing(frontFromTail)) {
            return defaultBlockState().setValue(FACING, EngineStructure.expectedTurbineFacing(frontFromTail));
        }

        // With no matching neighbour, the parent's directional placement decides.
        return super.getStateForPlacement(context);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state) {
        // Sub-levels always collide with a full cube.
        return Shapes.block();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // No face has a shaft, so no neighbouring shaft connects to the turbine through any face.
        return false;
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        // Contraption moves change only FACING, through the same orientation helper the engine
        // blocks share.
        return state.setValue(FACING, EngineBlockOrientationHelper.transformFacing(state.getValue(FACING), transform));
    }

    @Override
    public void afterMove(ServerLevel originLevel, ServerLevel resultingLevel, BlockState newState, BlockPos oldPos, BlockPos newPos) {
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Every item use goes to the engine placement handler, which passes to the default
        // interaction when no helper applies.
        return EngineCasingPlacement.useOnEngineCore(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    public Class<EngineTurbineBlockEntity> getBlockEntityClass() {
        return EngineTurbineBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends EngineTurbineBlockEntity> getBlockEntityType() {
        return ModBlockEntities.ENGINE_TURBINE.get();
    }
}
