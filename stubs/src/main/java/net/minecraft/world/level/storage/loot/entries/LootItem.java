// Stand-in for Minecraft's LootItem: an inert builder.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;

public class LootItem {
    public static Builder lootTableItem(ItemLike item) { return new Builder(); }

    public static class Builder {
        public Builder apply(CopyComponentsFunction.Builder function) { return this; }
    }
}
