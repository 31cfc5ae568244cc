// Stand-in for Registrate's RegistrateBlockLootTables: records the loot chosen per block.
package com.tterrag.registrate.providers.loot;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

public class RegistrateBlockLootTables {
    public final Map<Block, Object> tables = new LinkedHashMap<>();

    public void add(Block block, LootTable.Builder table) {
        tables.put(block, table);
    }

    public void dropOther(Block block, ItemLike drop) {
        tables.put(block, drop.asItem());
    }

    public <T> T applyExplosionCondition(ItemLike item, T builder) {
        return builder;
    }
}
