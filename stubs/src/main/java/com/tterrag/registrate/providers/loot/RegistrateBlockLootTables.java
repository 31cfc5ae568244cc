// Stand-in for Registrate's RegistrateBlockLootTables: builds each block's loot table into the tables it fills.
package com.tterrag.registrate.providers.loot;

import java.util.Map;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;

public class RegistrateBlockLootTables {
    private final Map<Block, LootTable> tables;

    public RegistrateBlockLootTables(Map<Block, LootTable> tables) {
        this.tables = tables;
    }

    public void add(Block block, LootTable.Builder table) {
        tables.put(block, table.build());
    }

    public void dropOther(Block block, ItemLike drop) {
        add(block, LootTable.lootTable().withPool(LootPool.lootPool().add(LootItem.lootTableItem(drop))));
    }

    public void dropSelf(Block block) {
        dropOther(block, block);
    }

    /**
     * Returns the builder unchanged, unlike Registrate, which adds an explosion condition.
     */
    public <T> T applyExplosionCondition(ItemLike item, T builder) {
        return builder;
    }
}
