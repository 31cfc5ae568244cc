// Stand-in for Minecraft's LootItem: one stack of an item, passed through its functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;

public class LootItem {
    private final Item item;
    private final List<CopyComponentsFunction> functions;

    private LootItem(Item item, List<CopyComponentsFunction> functions) { this.item = item; this.functions = functions; }

    public static Builder lootTableItem(ItemLike item) { return new Builder(item.asItem()); }

    public ItemStack createItemStack(BlockEntity blockEntity) {
        ItemStack stack = new ItemStack(item);
        for (CopyComponentsFunction function : functions) function.apply(stack, blockEntity);
        return stack;
    }

    public static class Builder {
        private final Item item;
        private final List<CopyComponentsFunction> functions = new ArrayList<>();

        private Builder(Item item) { this.item = item; }

        public Builder apply(CopyComponentsFunction.Builder function) { functions.add(function.build()); return this; }
        public LootItem build() { return new LootItem(item, List.copyOf(functions)); }
    }
}
