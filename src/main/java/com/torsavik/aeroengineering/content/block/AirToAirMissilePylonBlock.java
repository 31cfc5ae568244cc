/*
 * Block side of an air-to-air missile pylon. The state holds a horizontal facing and a LOADED
 * flag, while missile storage and server ticking live in AirToAirMissilePylonBlockEntity.
 * Placement passes the current redstone signal to the entity. Clicks go through useItemOn to
 * insert a missile or take back a missile or thruster. Removal drops the stored missile and
 * thruster and unbinds the entity from its radar before the base removal runs.
 */
package com.torsavik.aeroengineering.content.block;

import com.torsavik.aeroengineering.content.blockentity.AirToAirMissilePylonBlockEntity;
import com.torsavik.aeroengineering.registry.ModBlockEntities;
import com.torsavik.aeroengineering.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

// A launcher facing the horizontal launch direction; its block entity holds the missile and does the work.
public class AirToAirMissilePylonBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * The codec builds the block from its properties alone.
     */
    public static final MapCodec<AirToAirMissilePylonBlock> CODEC = simpleCodec(AirToAirMissilePylonBlock::new);
    /**
     * Starts false in the default state; no method in this class sets it.
     */
    public static final BooleanProperty LOADED = BooleanProperty.create("loaded");

    public AirToAirMissilePylonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LOADED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LOADED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing follows the player's horizontal look direction as it is, not its opposite.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AirToAirMissilePylonBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client or for another block entity type, which is what makes the cast
        // in the lambda below hold.
        if (level.isClientSide || type != ModBlockEntities.AIR_TO_AIR_MISSILE_PYLON.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) ->
                AirToAirMissilePylonBlockEntity.tick(tickLevel, pos, tickState, (AirToAirMissilePylonBlockEntity) blockEntity);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.getBlockEntity(pos) instanceof AirToAirMissilePylonBlockEntity pylon) {
            // Tells the entity whether the position already receives a redstone signal at the
            // moment it is placed.
            pylon.setInitialPoweredState(level.hasNeighborSignal(pos));
        }
    }

    // A missile item is loaded; an empty main hand takes back the missile item or the mounted thruster (an assembled
    // body is first put back as blocks). Other items, such as the missile thruster, fall through to their own use.
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Without the expected entity nothing here can act, so the click passes on.
        if (!(level.getBlockEntity(pos) instanceof AirToAirMissilePylonBlockEntity pylon)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.is(ModItems.AIR_TO_AIR_MISSILE.get())) {
            // The client reports success without touching the entity; the server's insertMissile
            // result decides between SUCCESS and FAIL.
            if (level.isClientSide) {
                return ItemInteractionResult.SUCCESS;
            }
            return pylon.insertMissile(stack) ? ItemInteractionResult.SUCCESS : ItemInteractionResult.FAIL;
        }
        // Any other held item, or any use of the off hand, passes through.
        if (!stack.isEmpty() || hand != InteractionHand.MAIN_HAND) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // The missile comes first. Only when none is stored is an assembled body put back as
        // blocks and the thruster taken.
        ItemStack removed = pylon.removeMissile();
        if (removed.isEmpty()) {
            pylon.tryDisassembleMountedThruster();
            removed = pylon.removeMountedThrusterForPlayer();
        }
        // Neither a missile nor a thruster was there, so nothing is handed over.
        if (removed.isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The main hand is known to be empty here, so no item is replaced.
        player.setItemInHand(hand, removed);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block really changes, not when only its state changes, such as LOADED
        // flipping. That keeps contents from being dropped on a state update.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AirToAirMissilePylonBlockEntity pylon) {
            // Both removal results are dropped at the block position.
            popResource(level, pos, pylon.removeMissileForDrop());
            popResource(level, pos, pylon.removeMountedThrusterForDrop());
            // This must come before super.onRemove, which removes the block entity.
            pylon.unregisterFromBoundRadar();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
