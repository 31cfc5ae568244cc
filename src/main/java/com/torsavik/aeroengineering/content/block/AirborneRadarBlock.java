/*
 * A directional kinetic radar block whose rotation axis follows its FACING, with full-cube
 * collision both in the world and in Sable sub-levels. Using it while holding a single missile
 * assembly station item stamps that item with this radar's position and a launcher slot reserved
 * from the block entity. Sneaking with an empty hand opens the radar menu instead. The binding and
 * menu work runs only on the server, and Create contraption transforms carry FACING through
 * EngineBlockOrientationHelper.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity;
import com.torsavik.aeroengineering.content.item.MissileAssemblyStationBlockItem;
import com.torsavik.aeroengineering.content.menu.AirborneRadarMenu;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AirborneRadarBlock extends DirectionalKineticBlock implements IBE<AirborneRadarBlockEntity>,
        BlockSubLevelCollisionShape, TransformableBlock {
    public AirborneRadarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Falls back to the inherited placement when the player sneaks or when getPreferredFacing
     * returns null, so sneaking is how a player skips the preferred facing.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction preferredFacing = getPreferredFacing(context);
        if ((context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) || preferredFacing == null) {
            return super.getStateForPlacement(context);
        }
        return defaultBlockState().setValue(FACING, preferredFacing);
    }

    /**
     * The shaft runs along FACING's axis, so a radar facing NORTH turns on the Z axis.
     */
    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    /**
     * Both ends of that axis count as shaft faces: with FACING NORTH, the NORTH and SOUTH faces
     * are accepted and UP is rejected.
     */
    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == state.getValue(FACING).getAxis();
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The binding branch is checked before the sneak branch, so holding a station always
        // binds, even while sneaking. The client returns SUCCESS here too, without touching the
        // stack.
        if (stack.is(ModBlocks.MISSILE_ASSEMBLY_STATION.get().asItem())) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof AirborneRadarBlockEntity radar) {
                // Only a stack of exactly one is accepted because the binding is written onto the
                // whole stack, which would otherwise give every item in it the same slot.
                if (stack.getCount() != 1) {
                    player.displayClientMessage(
                            Component.translatable("message.aeroengineering.radar_launcher_binding.single_item"), true);
                    return ItemInteractionResult.FAIL;
                }

                // A stack already bound to this exact position keeps its slot, so clicking again
                // does not reserve another one. A stack that is unbound, or bound to a different
                // radar, reserves a fresh slot here.
                MissileAssemblyStationBlockItem.Binding existing = MissileAssemblyStationBlockItem.readRadarBinding(stack);
                int slot = existing != null && existing.radarPos().equals(pos)
                        ? existing.slot()
                        : radar.reserveLauncherBinding();
                // A slot below 1 means none could be reserved, so the player gets the full message
                // and the stack is left unchanged.
                if (slot < 1) {
                    player.displayClientMessage(
                            Component.translatable("message.aeroengineering.radar_launcher_binding.full"), true);
                    return ItemInteractionResult.FAIL;
                }
                MissileAssemblyStationBlockItem.writeRadarBinding(stack, pos, slot);
                player.displayClientMessage(Component.translatable(
                        "message.aeroengineering.radar_launcher_binding.bound", slot), true);
            }
            return ItemInteractionResult.SUCCESS;
        }

        // The menu opens only when sneaking with an empty hand; any other case falls through to
        // the default block interaction at the end.
        if (player != null && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                    && level.getBlockEntity(pos) instanceof AirborneRadarBlockEntity radar) {
                // radar::sendToMenu is passed as the extra-data writer for the open-menu packet,
                // so the client-side AirborneRadarMenu is built from the radar's data.
                serverPlayer.openMenu(new MenuProvider() {
                    @Override
                    public Component getDisplayName() {
                        return Component.translatable("menu.aeroengineering.airborne_radar");
                    }

                    @Override
                    @Nullable
                    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
                        return new AirborneRadarMenu(id, inventory, radar);
                    }
                }, radar::sendToMenu);
            }
            return ItemInteractionResult.SUCCESS;
        }

        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Collision is a full cube for both normal and sub-level physics, independent of the rendered
     * model.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state) {
        return Shapes.block();
    }

    /**
     * Rotations and mirrors applied by Create contraptions change only FACING; the direction
     * mapping is delegated to EngineBlockOrientationHelper.
     */
    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        return state.setValue(FACING,
                EngineBlockOrientationHelper.transformFacing(state.getValue(FACING), transform));
    }

    @Override
    public Class<AirborneRadarBlockEntity> getBlockEntityClass() {
        return AirborneRadarBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AirborneRadarBlockEntity> getBlockEntityType() {
        return ModBlockEntities.AIRBORNE_RADAR.get();
    }
}
