/*
 * Block item that adds one gray translated placement hint below the normal tooltip, using an
 * explicit key when given or one derived from the block's description id.
 */
package com.torsavik.aeroengineering.content.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

public class EnginePlacementHintBlockItem extends BlockItem {
    @Nullable
    private final String hintKey;

    public EnginePlacementHintBlockItem(Block block, Properties properties) {
        // A null key selects the derived key.
        this(block, properties, null);
    }

    public EnginePlacementHintBlockItem(Block block, Properties properties, @Nullable String hintKey) {
        super(block, properties);
        this.hintKey = hintKey;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Added after the base tooltip lines, so the hint is always last.
        tooltip.add(Component.translatable(getHintKey()).withStyle(ChatFormatting.GRAY));
    }

    // Without a given key: tooltip.<modid>.<block>_placement_hint, as for the Exhaust Nozzle.
    private String getHintKey() {
        // substring drops the first five characters: block.aeroengineering.some_part becomes
        // tooltip.aeroengineering.some_part_placement_hint.
        return hintKey != null
                ? hintKey
                : "tooltip" + getBlock().getDescriptionId().substring("block".length()) + "_placement_hint";
    }
}
