/*
 * Defines the combustor stage of the engine as a directional kinetic block with a wrench-toggled
 * WINDOWED look and a full-cube collision box in the world and in Sable sub-levels. On placement
 * it lines itself up with an adjacent compressor or turbine through EngineStructure's expected
 * facings. Sneak-use with a gearbox item unbinds that gearbox, while a sneak-use with anything
 * else opens the combustor menu. A plain use passes to casing placement on the engine core. The
 * block entity is told before the block is replaced by a different block.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.item.EngineGearboxItem;
import com.torsavik.aeroengineering.content.menu.EngineCombustorMenu;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EngineCombustorBlock extends DirectionalKineticBlock implements IBE<EngineCombustorBlockEntity>, BlockSubLevelCollisionShape, IWrenchable, TransformableBlock, BlockSubLevelAssemblyListener {
    /**
     * This only selects the block's look; the wrench cycles it, and the block entity is not
     * involved.
     */
    public static final BooleanProperty WINDOWED = BooleanProperty.create("windowed");

    public EngineCombustorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New combustors start windowed.
        registerDefaultState(defaultBlockState().setValue(WINDOWED, true));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        // The clicked face points away from the block that was clicked, so the opposite offset
        // finds the block the combustor is attached to.
        BlockState attachedState = context.getLevel().getBlockState(context.getClickedPos().relative(clickedFace.getOpposite()));
        Direction frontFromCompressor = clickedFace.getOpposite();
        // The compressor counts only if it already faces the way EngineStructure expects for a
        // front direction opposite the click; the combustor then takes the matching facing, so the
        // chain lines up without manual rotation.
        if (attachedState.is(ModBlocks.ENGINE_COMPRESSOR.get())
                && attachedState.getValue(EngineCompressorBlock.FACING) == EngineStructure.expectedCompressorFacing(frontFromCompressor)) {
            return defaultBlockState().setValue(FACING, EngineStructure.expectedCombustorFacing(frontFromCompressor));
        }

        // A turbine sits on the other side of the combustor, so here the front direction is the
        // clicked face itself rather than its opposite.
        Direction frontFromTurbine = clickedFace;
        if (attachedState.is(ModBlocks.ENGINE_TURBINE.get())
                && attachedState.getValue(EngineTurbineBlock.FACING) == EngineStructure.expectedTurbineFacing(frontFromTurbine)) {
            return defaultBlockState().setValue(FACING, EngineStructure.expectedCombustorFacing(frontFromTurbine));
        }

        // With no aligned neighbour, the default directional placement applies.
        return super.getStateForPlacement(context);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // No face offers a shaft, so kinetic shafts never link to the combustor directly.
        return false;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both collision shapes are a full cube whatever the state or context, so ordinary and
        // sub-level physics treat the block as solid.
        return Shapes.block();
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state) {
        return Shapes.block();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(WINDOWED);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!level.isClientSide) {
            // Only the server swaps the state, with switchToBlockState, and plays the sound; the
            // client still returns SUCCESS so the use counts as handled on both sides.
            KineticBlockEntity.switchToBlockState(level, pos, state.cycle(WINDOWED));
            IWrenchable.playRotateSound(level, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Windowed toggles and other changes within the same block skip the block entity's removal
        // logic, which runs only when the block itself is replaced.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof EngineCombustorBlockEntity combustor) {
            combustor.onBlockRemoved();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        // Contraption moves and rotations pass FACING through the shared orientation helper.
        return state.setValue(FACING, EngineBlockOrientationHelper.transformFacing(state.getValue(FACING), transform));
    }

    @Override
    public void afterMove(ServerLevel originLevel, ServerLevel resultingLevel, BlockState newState, BlockPos oldPos, BlockPos newPos) {
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Sneaking takes over the use, so neither the gearbox item nor casing placement reaches
        // the default handling.
        if (player != null && player.isShiftKeyDown()) {
            if (stack.getItem() instanceof EngineGearboxItem) {
                // The server clears the binding on both ends, the combustor and the item stack,
                // then reports the unbinding in the action bar, since the flag is true.
                if (!level.isClientSide
                        && player instanceof ServerPlayer serverPlayer
                        && level.getBlockEntity(pos) instanceof EngineCombustorBlockEntity combustor) {
                    combustor.unbindGearbox();
                    EngineGearboxItem.clearBoundCombustor(stack);
                    serverPlayer.displayClientMessage(
                            Component.translatable("message.aeroengineering.engine_gearbox.unbound"),
                            true
                    );
                }
                return ItemInteractionResult.SUCCESS;
            }

            // Any other sneak-use opens the menu on the server; combustor::sendToMenu writes the
            // extra opening data for the client-side menu.
            if (!level.isClientSide
                    && player instanceof ServerPlayer serverPlayer
                    && level.getBlockEntity(pos) instanceof EngineCombustorBlockEntity combustor) {
                serverPlayer.openMenu(new MenuProvider() {
                    @Override
                    public Component getDisplayName() {
                        return Component.translatable("menu.aeroengineering.engine_combustor");
                    }

                    @Nullable
                    @Override
                    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
                        return new EngineCombustorMenu(id, inventory, combustor);
                    }
                }, combustor::sendToMenu);
            }
            return ItemInteractionResult.SUCCESS;
        }
        // A plain use lets the casing item build rings around this block.
        return EngineCasingPlacement.useOnEngineCore(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    public Class<EngineCombustorBlockEntity> getBlockEntityClass() {
        return EngineCombustorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends EngineCombustorBlockEntity> getBlockEntityType() {
        return ModBlockEntities.ENGINE_COMBUSTOR.get();
    }
}
