// Stand-in for Catnip's PlacementOffset: a found (or failed) placement position with a state transform, and its placement.
package net.createmod.catnip.placement;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class PlacementOffset {
    private final boolean success;
    private final BlockPos pos;
    private final UnaryOperator<BlockState> stateTransform;

    private PlacementOffset(boolean success, BlockPos pos, UnaryOperator<BlockState> stateTransform) {
        this.success = success;
        this.pos = pos;
        this.stateTransform = stateTransform;
    }

    public static PlacementOffset fail() {
        return new PlacementOffset(false, null, UnaryOperator.identity());
    }

    public static PlacementOffset success(BlockPos pos, UnaryOperator<BlockState> transform) {
        return new PlacementOffset(true, pos, transform);
    }

    public boolean isSuccessful() {
        return success;
    }

    /**
     * Plays no placement sound and skips the block's setPlacedBy, both of which Catnip's version
     * does.
     */
    public ItemInteractionResult placeInWorld(Level level, BlockItem blockItem, Player player, InteractionHand hand, BlockHitResult ray) {
        if (!success || !level.getBlockState(pos).canBeReplaced())
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        if (level.isClientSide)
            return ItemInteractionResult.SUCCESS;
        BlockState previous = level.getBlockState(pos);
        BlockState state = stateTransform.apply(blockItem.getBlock().defaultBlockState());
        level.setBlock(pos, state, 3);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)).isCanceled()) {
            level.setBlock(pos, previous, 3);
            return ItemInteractionResult.FAIL;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isCreative())
            stack.shrink(1);
        return ItemInteractionResult.SUCCESS;
    }
}
