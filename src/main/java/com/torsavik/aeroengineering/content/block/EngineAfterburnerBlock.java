/*
 * An afterburner block that can face any of six directions, with full-cube collision in the world
 * and in Sable sub-levels. When placed against a correctly oriented engine turbine, FACING snaps
 * to the tail orientation that EngineStructure expects; otherwise it follows the player's view.
 * Sneak-use opens the afterburner menu on the server, and other uses go to
 * EngineCasingPlacement.useOnEngineCore. Create contraption transforms rotate and mirror FACING as
 * a vector and snap it back to the nearest direction.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.EngineAfterburnerBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.menu.EngineAfterburnerMenu;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

import javax.annotation.Nullable;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EngineAfterburnerBlock extends DirectionalBlock implements IBE<EngineAfterburnerBlockEntity>,
        BlockSubLevelCollisionShape, TransformableBlock, BlockSubLevelAssemblyListener {
    /**
     * Codec required by DirectionalBlock, built by simpleCodec from the block's properties alone.
     */
    public static final MapCodec<EngineAfterburnerBlock> CODEC = simpleCodec(EngineAfterburnerBlock::new);

    public EngineAfterburnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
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
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Sneaking opens the menu whatever item is held, so engine casing placement through
        // useOnEngineCore happens only when not sneaking. The client returns SUCCESS as well,
        // without opening anything.
        if (player != null && player.isShiftKeyDown()) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                    && level.getBlockEntity(pos) instanceof EngineAfterburnerBlockEntity afterburner) {
                // afterburner::sendToMenu writes the block entity's data into the open-menu packet
                // for the client-side menu.
                serverPlayer.openMenu(new MenuProvider() {
                    @Override
                    public Component getDisplayName() {
                        return Component.translatable("menu.aeroengineering.engine_afterburner");
                    }

                    @Override
                    @Nullable
                    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
                        return new EngineAfterburnerMenu(id, inventory, afterburner);
                    }
                }, afterburner::sendToMenu);
            }
            return ItemInteractionResult.SUCCESS;
        }
        return EngineCasingPlacement.useOnEngineCore(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        // attachedPos is the block that was clicked, one step back through the clicked face, and
        // front is the direction from the new afterburner toward it.
        BlockPos attachedPos = context.getClickedPos().relative(clickedFace.getOpposite());
        BlockState attachedState = context.getLevel().getBlockState(attachedPos);
        Direction front = clickedFace.getOpposite();

        // Snapping applies only when the clicked block is an engine turbine whose FACING matches
        // what EngineStructure expects for that front. A turbine facing any other way falls
        // through to the view-based facing below.
        if (attachedState.is(ModBlocks.ENGINE_TURBINE.get())
                && attachedState.getValue(EngineTurbineBlock.FACING) == EngineStructure.expectedTurbineFacing(front)) {
            return defaultBlockState().setValue(FACING, EngineStructure.expectedTailFacing(front));
        }

        // Without a matching turbine, FACING points back toward the player along the nearest look
        // axis; sneaking flips it to point away.
        Direction facing = context.getNearestLookingDirection().getOpposite();
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown())
            facing = facing.getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    /**
     * Collision is a full cube for both normal and sub-level physics, independent of the model.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state) {
        return Shapes.block();
    }

    @Override
    public Class<EngineAfterburnerBlockEntity> getBlockEntityClass() {
        return EngineAfterburnerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends EngineAfterburnerBlockEntity> getBlockEntityType() {
        return ModBlockEntities.ENGINE_AFTERBURNER.get();
    }

    /**
     * Contraption transforms change only FACING, using the local vector-based transformFacing.
     */
    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        return state.setValue(FACING, transformFacing(state.getValue(FACING), transform));
    }

    @Override
    public void afterMove(ServerLevel originLevel, ServerLevel resultingLevel, BlockState newState, BlockPos oldPos, BlockPos newPos) {
    }

    /**
     * Turns the facing into its unit normal, applies the mirror first and then the rotation by
     * transform.angle about the rotation axis. It then snaps the result with Direction.getNearest,
     * so a float-skewed vector such as (1, 0, 1e-16) still gives EAST. A null mirror or null axis
     * skips that step, so a transform with neither returns the input facing.
     */
    private static Direction transformFacing(Direction facing, StructureTransform transform) {
        Vec3 vec = Vec3.atLowerCornerOf(facing.getNormal());
        if (transform.mirror != null)
            vec = VecHelper.mirror(vec, transform.mirror);
        if (transform.rotationAxis != null)
            vec = VecHelper.rotate(vec, transform.angle, transform.rotationAxis);
        return Direction.getNearest(vec.x, vec.y, vec.z);
    }
}
