// Stand-in for Minecraft's LootPool: each roll picks one of its entries.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public class LootPool {
    private final ConstantValue rolls;
    private final List<LootItem> entries;

    private LootPool(ConstantValue rolls, List<LootItem> entries) { this.rolls = rolls; this.entries = entries; }

    public static Builder lootPool() { return new Builder(); }

    void addRandomItems(List<ItemStack> drops, RandomSource random, BlockEntity blockEntity) {
        // Each roll picks evenly among the entries, with no weights or conditions; Minecraft picks
        // by entry weight and checks conditions.
        for (int i = 0; i < Math.round(rolls.value()) && !entries.isEmpty(); i++)
            drops.add(entries.get(random.nextInt(entries.size())).createItemStack(blockEntity));
    }

    public static class Builder {
        private ConstantValue rolls = ConstantValue.exactly(1.0F);
        private final List<LootItem> entries = new ArrayList<>();

        public Builder setRolls(ConstantValue rolls) { this.rolls = rolls; return this; }
        public Builder add(LootItem.Builder entry) { entries.add(entry.build()); return this; }
        LootPool build() { return new LootPool(rolls, List.copyOf(entries)); }
    }
}
