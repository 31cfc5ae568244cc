/*
 * A directional kinetic block that carries a second state property, ROTATION_AXIS, alongside
 * FACING, and drives a vector bearing block entity. Placement either lines the bearing up behind a
 * matching engine turbine or faces it from the player's look. Sneak-use opens its menu, empty-hand
 * use toggles assembly, and wrenching or replacing the block disassembles first. It also resets
 * after being moved by Sable, turns both properties under Create structure transforms, and
 * collides as a full cube both in the world and inside sub-levels.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.VectorBearingBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineStructure;
import com.torsavik.aeroengineering.content.menu.VectorBearingMenu;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModBlocks;
import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class VectorBearingBlock extends DirectionalKineticBlock implements IBE<VectorBearingBlockEntity>,
        BlockSubLevelCollisionShape, TransformableBlock, BlockSubLevelAssemblyListener {
    /**
     * Returned as the rotation axis instead of an axis derived from FACING; rotationAxisFor sets
     * it at placement and transform turns it afterwards.
     */
    public static final EnumProperty<Direction.Axis> ROTATION_AXIS = EnumProperty.create("rotation_axis", Direction.Axis.class);

    public VectorBearingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ROTATION_AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        // The block the player clicked against, which the new bearing sits beside.
        BlockState attachedState = context.getLevel().getBlockState(context.getClickedPos().relative(clickedFace.getOpposite()));
        // Direction from the new bearing toward that clicked block.
        Direction front = clickedFace.getOpposite();
        Direction facing;
        // Only an engine turbine facing the way EngineStructure expects for this front triggers
        // tail alignment. Any other neighbour falls through to the facing taken from the player's
        // look.
        if (attachedState.is(ModBlocks.ENGINE_TURBINE.get())
                && attachedState.getValue(EngineTurbineBlock.FACING) == EngineStructure.expectedTurbineFacing(front)) {
            facing = EngineStructure.expectedTailFacing(front);
        } else {
            // Faces back toward the player: looking down gives UP and looking north gives SOUTH,
            // and sneaking flips these to DOWN or NORTH.
            facing = context.getNearestLookingDirection().getOpposite();
            if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) {
                facing = facing.getOpposite();
            }
        }
        return defaultBlockState().setValue(FACING, facing).setValue(ROTATION_AXIS, rotationAxisFor(facing));
    }

    // The bearing has no shaft: its block entity steers by redstone, not by rotation speed.
    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Read from the stored property rather than from FACING, so it follows whatever transform
        // last set it.
        return state.getValue(ROTATION_AXIS);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A sneaking player opens the menu whatever they hold, and the block's other interactions
        // are skipped.
        if (player != null && player.isShiftKeyDown()) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                    && level.getBlockEntity(pos) instanceof VectorBearingBlockEntity bearing) {
                // The menu is built on the server; bearing::sendToMenu writes the extra data that
                // the client's copy of the menu is opened with.
                serverPlayer.openMenu(new MenuProvider() {
                    @Override
                    public Component getDisplayName() {
                        return Component.translatable("menu.aeroengineering.vector_bearing");
                    }

                    @Override
                    @Nullable
                    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
                        return new VectorBearingMenu(id, inventory, bearing);
                    }
                }, bearing::sendToMenu);
            }
            // SUCCESS on both sides, so the client does not go on to toggle assembly as well.
            return ItemInteractionResult.SUCCESS;
        }
        // Only an empty hand goes on to useWithoutItem (assemble/disassemble); other items keep their own use (the wrench).
        ItemInteractionResult result = EngineCasingPlacement.useOnEngineCore(stack, state, level, pos, player, hand, hitResult);
        return result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && !stack.isEmpty()
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION : result;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Players who are not allowed to build cannot start or stop the bearing.
        if (!player.mayBuild()) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide) {
            // Toggles the bearing: a running bearing disassembles and an idle one calls
            // requestAssembly.
            withBlockEntityDo(level, pos, bearing -> {
                if (bearing.isRunning()) {
                    bearing.disassemble();
                } else {
                    bearing.requestAssembly();
                }
            });
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        if (!context.getLevel().isClientSide) {
            // Disassembles before the inherited wrench handling runs, so the contraption is
            // released before the block state can change.
            withBlockEntityDo(context.getLevel(), context.getClickedPos(), VectorBearingBlockEntity::disassemble);
        }
        return super.onWrenched(state, context);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change that keeps the same block, such as a rotation, leaves the contraption
        // assembled; only replacing or removing the block disassembles it.
        if (!state.is(newState.getBlock())) {
            // Runs before super.onRemove, which clears the block entity this call needs.
            withBlockEntityDo(level, pos, VectorBearingBlockEntity::disassemble);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void afterMove(ServerLevel originLevel, ServerLevel resultingLevel, BlockState newState,
                          BlockPos oldPos, BlockPos newPos) {
        // Looks up the block entity in the level the block moved into, at its new position.
        if (resultingLevel.getBlockEntity(newPos) instanceof VectorBearingBlockEntity bearing) {
            bearing.resetAfterSubLevelMove();
        }
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        // The axis is turned into its positive direction so the same facing transform can rotate
        // it. For example, axis X becomes EAST, a quarter turn about Y yields a Z direction, and
        // ROTATION_AXIS becomes Z.
        Direction rotationAxis = Direction.get(Direction.AxisDirection.POSITIVE, state.getValue(ROTATION_AXIS));
        return state.setValue(FACING, EngineBlockOrientationHelper.transformFacing(state.getValue(FACING), transform))
                .setValue(ROTATION_AXIS, EngineBlockOrientationHelper.transformFacing(rotationAxis, transform).getAxis());
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Full cube in the world, regardless of state.
        return Shapes.block();
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state) {
        // The same full cube when the bearing sits inside a Sable sub-level.
        return Shapes.block();
    }

    @Override
    public Class<VectorBearingBlockEntity> getBlockEntityClass() {
        return VectorBearingBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends VectorBearingBlockEntity> getBlockEntityType() {
        return ModBlockEntities.VECTOR_BEARING.get();
    }

    private static Direction.Axis rotationAxisFor(Direction facing) {
        // Picks a horizontal axis across the facing: EAST or WEST gives Z, and every other facing,
        // including UP and DOWN, gives X.
        return facing.getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }
}
