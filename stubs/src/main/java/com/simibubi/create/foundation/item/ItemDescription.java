// Stand-in for Create's ItemDescription: only its tooltip Modifier (no item descriptions are loaded).
package com.simibubi.create.foundation.item;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public class ItemDescription {
    public static class Modifier implements TooltipModifier {
        public Modifier(Item item, FontHelper.Palette palette) {
        }

        @Override
        public void modify(ItemTooltipEvent context) {
        }
    }
}
