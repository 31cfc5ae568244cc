// Stand-in for Minecraft's LootTable: pools rolled into the item stacks a broken block drops.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LootTable {
    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) { this.pools = pools; }

    public static Builder lootTable() { return new Builder(); }

    /** Rolls every pool; functions copying from the block entity read the given one (none: nothing copied). */
    public List<ItemStack> getRandomItems(RandomSource random, BlockEntity blockEntity) {
        List<ItemStack> drops = new ArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(drops, random, blockEntity);
        return drops;
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) { pools.add(pool.build()); return this; }
        public LootTable build() { return new LootTable(List.copyOf(pools)); }
    }
}
