/*
 * Shared right-click handler for engine core blocks, called from EngineTurbineBlock.useItemOn. It
 * hands the click to the registered catnip placement helpers for casings and exhaust nozzles. The
 * class holds only static code and cannot be created.
 */
package com.torsavik.aeroengineering.content.block;

import net.createmod.catnip.placement.IPlacementHelper;
import net.createmod.catnip.placement.PlacementHelpers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

final class EngineCasingPlacement {
    private EngineCasingPlacement() {}

    // Places Engine Casing or Exhaust Nozzle in the free ring slot around the clicked engine block; any other item
    // falls through to the default interaction (and so to the item's own useOn).
    static ItemInteractionResult useOnEngineCore(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                 Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A missing or sneaking player skips the helpers completely.
        if (player == null || player.isShiftKeyDown()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // The casing helper is tried before the nozzle helper. The first one whose item and state
        // tests both match wins, so the order matters if both accept a stack.
        for (int helperId : new int[] {EngineCasingPlacementHelper.PLACEMENT_HELPER_ID,
                EngineExhaustNozzlePlacementHelper.PLACEMENT_HELPER_ID}) {
            IPlacementHelper helper = PlacementHelpers.get(helperId);
            if (helper.getItemPredicate().test(stack) && helper.getStatePredicate().test(state)) {
                // The cast relies on the helper's item predicate accepting only BlockItem stacks.
                return helper.getOffset(player, level, state, pos, hitResult)
                        .placeInWorld(level, (BlockItem) stack.getItem(), player, hand, hitResult);
            }
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
