/*
 * Block item for an engine gearbox that can also remember a combustor position in the stack's
 * custom data. Using it on a combustor stores that position under BoundCombustor instead of
 * placing the block; on any other target it places normally. The static helpers read and remove
 * the stored position for callers elsewhere. When the player sneaks, use on a combustor is handed
 * to the block.
 */
package com.torsavik.aeroengineering.content.item;

import com.torsavik.aeroengineering.registry.ModBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;

public class EngineGearboxItem extends BlockItem {
    private static final String BOUND_COMBUSTOR_TAG = "BoundCombustor";

    public EngineGearboxItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Nullable
    public static BlockPos getBoundCombustor(ItemStack stack) {
        // A stack without custom data reads as an empty tag.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Null when no position is stored or it cannot be read.
        return NbtUtils.readBlockPos(tag, BOUND_COMBUSTOR_TAG).orElse(null);
    }

    public static void clearBoundCombustor(ItemStack stack) {
        // The tag is edited as a copy, so CustomData.set must write it back for the stack to
        // change.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.remove(BOUND_COMBUSTOR_TAG);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    // Using the gearbox on a combustor binds it instead of placing it; the gearbox placed later drives from that combustor.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos pos = context.getClickedPos();
        // Any block other than the combustor falls through to normal placement.
        if (!context.getLevel().getBlockState(pos).is(ModBlocks.ENGINE_COMBUSTOR.get())) {
            return super.useOn(context);
        }

        ItemStack stack = context.getItemInHand();
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Overwrites any earlier binding, so a stack holds at most one combustor, shared by every
        // item in it.
        tag.put(BOUND_COMBUSTOR_TAG, NbtUtils.writeBlockPos(pos));
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
        // SUCCESS on the client and CONSUME on the server; no item is used up.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    // A sneaking player still reaches the combustor, whose sneak-use unbinds the gearbox.
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        // True only for a combustor; elsewhere sneaking keeps the default behaviour.
        return level.getBlockState(pos).is(ModBlocks.ENGINE_COMBUSTOR.get());
    }
}
