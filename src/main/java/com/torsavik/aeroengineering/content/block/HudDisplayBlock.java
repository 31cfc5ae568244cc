/*
 * Defines a horizontally facing display block that sets its screen facing back toward whoever
 * places it, and attaches a HUD display block entity through Create's IBE link. The block supplies
 * only the codec, the FACING state property and the block entity class and type. Everything the
 * screen shows is held by the block entity.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.HudDisplayBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

// FACING points from the screen toward the pilot who reads it.
public class HudDisplayBlock extends HorizontalDirectionalBlock implements IBE<HudDisplayBlockEntity> {
    public static final MapCodec<HudDisplayBlock> CODEC = simpleCodec(HudDisplayBlock::new);

    public HudDisplayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement replaces this default with the direction opposite the placer's horizontal
        // look.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player facing east places a screen whose FACING is west, pointing back at them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public Class<HudDisplayBlockEntity> getBlockEntityClass() {
        return HudDisplayBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HudDisplayBlockEntity> getBlockEntityType() {
        return ModBlockEntities.HUD_DISPLAY.get();
    }
}
