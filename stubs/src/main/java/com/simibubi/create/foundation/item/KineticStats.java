// Stand-in for Create's KineticStats: the tooltip modifier of kinetic block items (no stress values are loaded).
package com.simibubi.create.foundation.item;

import javax.annotation.Nullable;

import com.simibubi.create.content.kinetics.base.IRotate;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public class KineticStats implements TooltipModifier {
    @Nullable
    public static KineticStats create(Item item) {
        if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof IRotate)
            return new KineticStats();
        return null;
    }

    @Override
    public void modify(ItemTooltipEvent context) {
    }
}
